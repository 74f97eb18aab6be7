/*
 * Trampoline activity started from a push notification's PendingIntent. It reads the extras, logs
 * a click event, sends the stored URL to an xapplink handler, the Play Store, a lite browser or a
 * plain VIEW intent, and finishes without showing any UI. The extras it reads are the ones
 * PushHelper.generatePendingIntent writes.
 */
package com.peltevio.sdk.push.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.peltevio.sdk.push.IUIConfiguration;
import com.peltevio.sdk.push.PushSdk;
import com.peltevio.sdk.push.PushUI;
import com.peltevio.sdk.push.util.Intents;

public class PushTransferActivity extends Activity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        // With no extras nothing is logged or opened, and the activity still finishes.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String arg1 = bundle.getString(Intents.EXTRA_ARG1);
            // getInt returns 0 when the message type is absent.
            int arg2 = bundle.getInt(Intents.EXTRA_ARG2);
            String url = bundle.getString( Intents.EXTRA_URI );
            String triggerId = bundle.getString( Intents.EXTRA_ID );

            Bundle logBundle = new Bundle();
            logBundle.putString( "name_s", "_push" );
            logBundle.putString( "action_s", "push_notify_click" );
            logBundle.putString( "trigger_s", triggerId );
            logBundle.putString( "type_s", arg2 + "" );
            logBundle.putString( "url_s", url );

            PushSdk.getAlexLogWatcher().log( 67244405, logBundle );

            IUIConfiguration config = PushUI.getConfig();
            // URLs are checked in this order: xapplink URLs go to the UI configuration, store
            // links go to Google Play, http(s) goes to the lite browser when a configuration
            // exists, and everything else goes to a VIEW intent. With no configuration, an
            // xapplink only logs a separate click event.
            if (url.startsWith("xapplink:")) {
                if (config == null) {
                    Bundle xappBundle = new Bundle();
                    xappBundle.putString( "name_s", "_push" );
                    xappBundle.putString( "action_s", "push_notify_click_bug" );
                    PushSdk.getAlexLogWatcher().log( 67244405, xappBundle );
                } else {
                    config.openXapplink( url );
                }
            } else if (url.startsWith("market://details?id=") || url.startsWith("https://play.google.com/store/apps/details?id=")) {
                goGP(url);
            } else {
                if (url.startsWith( "http://" ) || url.startsWith( "https://" )) {
                    if (config == null) {
                        loadUrl( url );
                    } else {
                        config.loadUrlByLiteBrowser(arg1, url);
                    }
                } else {
                    loadUrl( url );
                }
            }
        }

        finish();
    }

    private void goGP(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The intent is pinned to the Play Store package, so if no activity handles it,
            // startActivity throws and the catch below drops the click.
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    private void loadUrl(String url) {
        try {
            // Any scheme not matched above, such as a custom deep link, ends up here, and a URL
            // that no app can open throws and is ignored.
            Intent intent = new Intent();
            intent.setAction( "android.intent.action.VIEW" );
            intent.setData( Uri.parse( url ) );
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            startActivity( intent );
        } catch (Exception e) {

        }
    }
}
