package com.miralor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.miralor.data.NoxInfo;

public interface INoxDialog {
  /**
   * Each listener receives the context of the click; its result is a boolean from INoxAction.call.
   */
  void setOnShowClickListener(INoxAction<Context> action);

  void setOnUpdateClickListener(INoxAction<Context> action);

  void setOnLaterClickListener(INoxAction<Context> action);

  void setOnCancelClickListener(INoxAction<Context> action);

  /**
   * Show dialog and return associated dialog object.
   *
   * @param ctx Target activity
   * @param noxInfo Nox live data
   * @return Dialog associated with specified activity
   */
  Dialog show(Activity ctx, NoxInfo noxInfo);

  /**
   * Identifies this showing so later events can be matched to it.
   */
  long getShowId();
}
