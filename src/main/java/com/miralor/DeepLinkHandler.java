/*
 * Two deep-link handlers that each start a view intent in a new task when the NoxInfo marks the
 * link as theirs. Each returns true only if startActivity did not throw, and false otherwise,
 * including when the link kind does not match.
 */
package com.miralor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.miralor.data.NoxInfo;

/**
 * Handle deep links for market links and GWebView.
 *
 */
@SuppressLint("LongLogTag")
public interface DeepLinkHandler {

  /**
   * Handle market deep links
   */
  class MarketDeepLinkHandler implements DeepLinkHandler {

    @Override
    public boolean handleDeepLink(Context ctx, NoxInfo noxInfo, String ldp) {
      if (noxInfo.isMarketDeepLink()) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market handler opens the ldp argument exactly as passed in.
        intent.setData(Uri.parse(ldp));
        // Needed because ctx may be a non-activity context, and starting an activity from one
        // without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
          ctx.startActivity(intent);
          return true;
        } catch (Exception e) {
          // lost event
          return false;
        }
      }
      return false;
    }
  }

  /**
   * Handle deep links for GWebView
   */
  class GWebViewDeepLinkHandler implements DeepLinkHandler {

    @Override
    public boolean handleDeepLink(Context ctx, NoxInfo noxInfo, String ldp) {
      if (noxInfo.isGWebViewLink()) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Unlike the market handler, this one ignores ldp and opens the URI taken from NoxInfo.
        intent.setData(Uri.parse(noxInfo.getGWebViewUri()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
          ctx.startActivity(intent);
          return true;
        } catch (Exception e) {
          // lost event
          return false;
        }
      }
      return false;
    }
  }

  /**
   * @return true : handle success or false: handle fail
   */
  boolean handleDeepLink(Context ctx, NoxInfo noxInfo, String ldp);
}
