/*
 * Shows a URL in a full-screen WebView. openUrl starts this activity with the URL as an extra, and
 * onCreate loads it with JavaScript enabled. A plain WebViewClient keeps link navigation inside
 * the view.
 */
package com.sylatec.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SylaTecWebActivity extends Activity {
    private static final String EXTRA_URL = "url";
    private WebView webView;

    public static void openUrl(Context ctx, String url) {
        Intent intent = new Intent(ctx, SylaTecWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // NEW_TASK lets a context that is not an activity, such as the application, start this
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity is destroyed.
        webView.destroy();
        super.onDestroy();
    }
}
