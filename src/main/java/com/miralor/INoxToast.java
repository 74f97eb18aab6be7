/*
 * Shows an update-related toast for the given NoxInfo in a context.
 */
package com.miralor;

import android.content.Context;

import com.miralor.data.NoxInfo;

public interface INoxToast {
  void showToast(Context ctx, NoxInfo noxInfo);
}
