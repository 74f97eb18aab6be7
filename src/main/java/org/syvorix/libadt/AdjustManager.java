/*
 * Starts the Adjust attribution SDK in the app's main process and passes activity resumes and
 * pauses to it. initSdk checks the process name, takes the given token or one read from manifest
 * meta-data, and calls startAdjust in production mode. startAdjust runs the prepare and readOaid
 * hooks, builds the config, tags sessions with the client id, creates the SDK and then registers
 * lifecycle callbacks. Those callbacks pass events on only once a counter reaches 8, and isEnabled
 * can set it to 8 at once. Subclasses may override prepare, isEnabled and readOaid.
 */
package org.syvorix.libadt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.oaid.AdjustOaid;

import org.obvabex.common.XalContext;
import org.obvabex.common.impl.BaseXalContext;
import org.obvabex.common.utils.ProcessUtil;

public class AdjustManager {
    public static boolean autoDisposePhoneState = true;

    public static void setEnableAutoDisposePhoneStatePermission(boolean enable) {
        autoDisposePhoneState = enable;
    }

    /**
     * Returns the meta-data token, an empty string when the bundle lacks the key, or null when
     * there is no bundle or the package lookup fails.
     */
    private String readAppToken() {
        try {
            Context context = BaseXalContext.getContext();
            String packageName = context.getPackageName();
            PackageInfo packageInfo;
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                Bundle metaData = packageInfo.applicationInfo.metaData;
                if (metaData != null) {
                    return metaData.getString(
                            "com.adjustX.sdk.appToken", "");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    public boolean started = false;

    public void startAdjust(String appToken, boolean sandboxMode)
    {
        String environment = sandboxMode ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        prepare();
        readOaid();
        AdjustConfig config = new AdjustConfig(BaseXalContext.getContext(), appToken, environment);

        // Delays the SDK's first sending by 8 seconds. Sending in background lets it keep sending
        // while the app is not in the foreground.
        config.setDelayStart(8);
        config.setSendInBackground(true);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                Log.i("adjW", "adjust success  cam="+attribution.campaign+";adId="+attribution.adid);
            }
        });
        // Set before Adjust.onCreate so the parameter is already in place when the SDK starts.
        Adjust.addSessionCallbackParameter("xclient_id",XalContext.getClientId());
        Adjust.onCreate(config);
        BaseXalContext.getApplicationContext().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Shared by the resume and pause callbacks. With isEnabled false it climbs from 1 to 8
            // over seven events, so the first six are not forwarded. With isEnabled true it is set
            // to 8 on every event, so each one reaches Adjust.
            public int counter = 1;
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (!isEnabled()){
                    counter++;
                }else{
                    counter = 8;//jump straight to the threshold
                }
                if (counter>=8){
                    Adjust.onResume();
                }

            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (!isEnabled()){
                    counter++;
                }else{
                    counter = 8;//jump straight to the threshold
                }
                if (counter>=8){
                    Adjust.onPause();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

    }

    public void prepare() {

    }

    /**
     * Returning true forwards every resume and pause. An override that returns false makes the
     * callbacks wait for the counter to reach 8.
     */
    public boolean isEnabled() {
        return true;
    }

    public void readOaid() {
        AdjustOaid.readOaid();
    }

    public void initSdk(String appToken) {

        String currentProcessName = ProcessUtil.getCurrentProcessName();
        // Only the process whose name matches the package name, the main process, starts the SDK.
        // Other processes of the app skip it.
        if (currentProcessName.equalsIgnoreCase(BaseXalContext.getContext().getPackageName())) {
            // A null or empty argument falls back to the meta-data token, which may itself be null
            // or empty.
            String token = TextUtils.isEmpty(appToken)?readAppToken():appToken;
            startAdjust(token, false);
        }
    }

}
