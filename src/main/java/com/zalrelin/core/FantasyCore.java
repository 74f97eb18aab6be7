/*
 * Provides the process-wide entry point of a consent library: the host app calls init with a
 * Builder subclass, and that Builder then answers each configuration question asked through the
 * accessors here. init does its work once per process and keeps the application context. Only in
 * the chosen work process does it also start an upload, detect app upgrades by version code and
 * rerun the policy-version check. In any process it may then show a guide notification and mark
 * the policy agreed. A single IFantasyStorage holds state shared with FantasyHelper and
 * FantasyDataMapController, and most accessors throw IllegalStateException until init has set the
 * builder.
 */
package com.zalrelin.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrelin.core.at.NotificationCrash;
import com.zalrelin.core.notificatioin.NotificationUtils;
import com.zalrelin.core.sync.FantasySyncer;

import java.util.Map;

import org.obvabex.common.utils.FantasyPref;
import org.obvabex.common.utils.FantasyUtils;
import org.obvabex.common.utils.PackageInfoUtil;
import org.obvabex.common.utils.ProcessUtil;

public class FantasyCore {
    public static final String TAG = "Fantasy.FantasyCore";

    private static final String def_str = "";


    /**
     * Values returned by getConsentCategory. init treats CONSENT_DIY_NONBLOCK apart from the other
     * two, and Builder defaults to CONSENT_DIY_BLOCK.
     */
    public static final int CONSENT_DIY_BLOCK = 1;
    public static final int CONSENT_DIY_NONBLOCK = 2;
    public static final int CONSENT_BLOCK = 3;
    /**
     * Policy version FantasyHelper falls back to when the builder's version map is null or lacks
     * the requested key.
     */
    public static final int DEFAULT_POLICY_VERSION = 1;

    private FantasyCore() {
    }

    public static int TEST_MODE = 0;
    /**
     * Set only at the end of init, so an exception thrown earlier leaves it false and a later init
     * call runs again.
     */
    public static boolean isInited = false;
    public Builder builder;
    public static boolean hasInited() {
        return isInited;
    }

    public Context mContext;


    /**
     * Storage reached through getStorage by init, FantasyHelper and FantasyDataMapController. It
     * holds the policy-agree flag, the stored policy version and the per-item statuses.
     */
    public IFantasyStorage storage = new FantasyStorageImpl();

    /**
     * The instance is created when Holder is first loaded, which is on the first getInstance call.
     */
    public static class Holder {
        public static FantasyCore instance = new FantasyCore();
    }

    public static FantasyCore getInstance() {
        return Holder.instance;
    }

    public static Context getContext() {
        return getInstance().mContext;
    }

    /**
     * Keeps the application context, so the singleton does not hold on to the Activity or Service
     * that was passed in.
     */
    public static void setContext(Context context) {
        getInstance().mContext = context.getApplicationContext();
    }

    /**
     * Once isInited is set, later calls return at once, so the first Builder passed in stays in
     * use. builder and mContext must be assigned before isCurrentProcessWork, which reads both.
     */
    public void init(Context context, Builder b) {
        if (isInited) {
            return;
        }
        this.builder = b;

        Context applicationContext = context.getApplicationContext();
        mContext = applicationContext;
        boolean currentProcessWork = isCurrentProcessWork();
        if (currentProcessWork) {
            FantasyPref.PROVIDER_PROCESS = true;
        }
        boolean flag = b.showDefaultNotification();
        // defSys starts as the stored agreement flag and is forced false below when the policy
        // version went up. This makes the notification check treat a fresh policy upgrade as not
        // agreed.
        boolean defSys = storage.getFantasyPolicyAgree();
        if (currentProcessWork) {
            FantasySyncer.get().asyncTryUpload();

            int curCode = PackageInfoUtil.getSelfVersionCode(context);
            // The last seen app version code is kept as a string. Its default "0" makes a first
            // install count as an upgrade: for example, oldCode 0 < curCode 12 runs the block and
            // stores "12".
            int oldCode = Integer.parseInt(FantasyPref.SharePrefLocal.getString(context, "p_k_last_version__code", "0"));
            if (oldCode < curCode) {
                FantasyHelper.updateLastFantasyVersion(context);
                FantasyPref.SharePrefLocal.setString(context, "p_k_last_version__code", String.valueOf(curCode));

                // checkUpgrade returns true only when the map's policy version exceeds the stored
                // one, after clearing the agreement. The data map is then rebuilt on a background
                // thread.
                boolean needUpdate = FantasyHelper.checkUpgrade(context);
                if (needUpdate) {
                    defSys = false;
                    FantasyDataMapController.authorizationDataMap(context);
                }
            }
        }

        // Shows the guide only when default notifications are on and the policy is not agreed, and
        // either the category is CONSENT_DIY_NONBLOCK or the user is old. For example,
        // CONSENT_BLOCK with a new user shows nothing.
        if (flag && (((getInstance().getConsentCategory() == CONSENT_DIY_NONBLOCK) && !defSys)
                || ((getInstance().getConsentCategory() != CONSENT_DIY_NONBLOCK) && !defSys && getInstance().isOldUser()))) {
            b.showGuideNotification(mContext);

            if (!defSys) {
                // Marking the policy agreed means a later init reads defSys true and skips the
                // guide, unless the policy version rises again.
                getInstance().getStorage().setFantasyPolicyAgree(true);
            }

        }
        isInited = true;
    }

    public void compatNotification(Context c) {
        NotificationCrash.hk(c);
    }


    public IFantasyStorage getStorage() {
        return storage;
    }

    /**
     * This and the builder-backed accessors below throw IllegalStateException when called before
     * init has set builder.
     */
    public String[] getWhiteList() {
        if (builder == null) {
            throw new IllegalStateException("builder should be init..");
        }
        return builder.getWhiteList();
    }

    public String getMainPageCls() {
        if (builder == null) {
            throw new IllegalStateException("builder should be init..");
        }
        return builder.getMainPageCls();
    }

    public String getChannelId() {
        if (builder == null) {
            throw new IllegalStateException("builder should be init..");
        }

        return builder.getChannel();
    }

    public SplashUI getSplashUI() {
        if (builder == null) {
            throw new IllegalStateException("builder should be init..");
        }
        return builder.getSplashUI();
    }

    public String getTradeSplashCls() {
        if (builder == null) {
            throw new IllegalStateException("builder should be init..");
        }
        return builder.getTradeSplashPageCls();
    }

    public Boolean startPrivacyPage(String url) {
        if (builder == null) {
            throw new IllegalStateException("builder should be init..");
        }
        return builder.startPrivacyPage(url);
    }

    public String getSplashPage() {
        if (builder == null) {
            throw new IllegalStateException("builder should be init..");
        }

        return builder.getSplashPage();
    }

    public String getReportUrl() {
        if (builder == null) {
            throw new IllegalStateException("builder should be init..");
        }
        return builder.getReportUrl();
    }

    public String getPreActivateUrl() {
        if (builder == null) {
            throw new IllegalStateException("builder should be init..");
        }
        return builder.getPreActivateUrl();
    }

    public boolean isTradeSplashEnable() {
        if (builder == null) {
            throw new IllegalStateException("builder should be init..");
        }
        return builder.isTradeSplashEnable();
    }

    public boolean isGotoNextPage() {
        if (builder == null) {
            throw new IllegalStateException("builder should be init..");
        }
        return builder.isGotoNextPage();
    }

    public String getProductName() {
        if (builder == null) {
            throw new IllegalStateException("builder should be init..");
        }

        return builder.getProductName();
    }

    /**
     * Before init, every user is treated as old.
     */
    public boolean isOldUser() {
        if (builder == null) {
            return true;
        }
        return builder.isOldUser();
    }

    public void logEvent(int eventId, Bundle bundle) {
        if (builder == null) {
            throw new IllegalStateException("builder should be init..");
        }
        builder.logEvent(eventId, bundle);
    }

    public String getSettingPageCls() {
        if (builder == null) {
            throw new IllegalStateException("builder should be init..");
        }
        return builder.getSettingPageCls();
    }

    /**
     * Has no builder fallback, so it requires init to have run. The same holds for getVersionMap.
     */
    @ConsentPlan
    public int getConsentCategory() {
        return builder.getConsentCategory();
    }

    /**
     * Returns -1 before init, matching the Builder default.
     */
    public int getConsentPagePositiveBtnBackground() {
        if (builder == null) {
            return -1;
        }
        return builder.getConsentPagePositiveBtnBackground();
    }

    public int getConsentPageNegativeBtnBackground() {
        if (builder == null) {
            return -1;
        }
        return builder.getConsentPageNegativeBtnBackground();
    }

    public Map<String, Integer> getVersionMap() {
        return builder.configVersionMap();
    }

    /**
     * 当前进程是否为工作进程（默认为主进程）
     */
    public boolean isCurrentProcessWork() {
        // Before init, every process counts as the work process.
        if (builder == null) {
            return true;
        }
        String work =
                builder.getPersistProcessName(mContext);
        // With no process name from the builder, the main process (whose name equals the package
        // name) becomes the work process.
        if (TextUtils.isEmpty(work)) {
            work = FantasyCore.getContext().getPackageName();
        }
        String p = ProcessUtil.getCurrentProcessName();
        // For example, with package com.example and a null builder name, com.example returns true
        // and com.example:remote returns false.
        return p.equals(work);
    }

    public static String getDefaultName() {
        String r = "";
        for (int i = 0; i < 4; i++) {
            r += (char) (def_str.charAt(i) ^ 2);
        }
        return r;
    }


    /**
     * Host apps subclass this to configure the library. Abstract methods must be supplied; the
     * rest return the defaults below until overridden.
     */
    public static abstract class Builder {

        /**
         * init calls this only when showDefaultNotification returns true and the guide conditions
         * hold.
         */
        public void showGuideNotification(Context context) {
            NotificationUtils.notifyPrivacyPolicyUpdate(context);
        }

        public abstract String getChannel();

        public String[] getWhiteList() {
            return new String[0];
        }

        public abstract String getMainPageCls();

        public String getSplashPage() {
            return "";
        }

        public String getTradeSplashPageCls() {
            return null;
        }

        public abstract SplashUI getSplashUI();

        public String getReportUrl() {
            return null;
        }

        public String getPreActivateUrl() {
            return null;
        }

        public boolean isTradeSplashEnable() {
            return false;
        }

        public boolean isGotoNextPage() {
            return true;
        }

        public String getProductName() {
            return getDefaultName();
        }

        public boolean startPrivacyPage(String url) {
            return false;
        }

        public abstract boolean isOldUser();

        public abstract void logEvent(int eventId, Bundle bundle);

        /**
         * Returning false switches off the guide notification in init.
         */
        public boolean showDefaultNotification() {
            return true;
        }

        /**
         * A null or empty result makes isCurrentProcessWork pick the main process.
         */
        public String getPersistProcessName(Context context) {
            return null;
        }

        public String getSettingPageCls() {
            return null;
        }

        @ConsentPlan
        public int getConsentCategory() {
            return CONSENT_DIY_BLOCK;
        }

        public int getConsentPagePositiveBtnBackground() {
            return -1;
        }

        public int getConsentPageNegativeBtnBackground() {
            return -1;
        }

        /**
         * A null map makes FantasyHelper use DEFAULT_POLICY_VERSION for every version lookup.
         */
        public Map<String, Integer> configVersionMap() {
            return null;
        }
    }



    public static class SplashUI {
        public int iconResId;
        public String slogan;
        public int style;

        public SplashUI(int iconResId, String slogan, int style) {
            this.iconResId = iconResId;
            this.slogan = slogan;
            this.style = style;
        }
    }

    public @interface ConsentPlan {
    }

    /**
     * Writes consent and region facts into the bundle for statistics. A null context leaves the
     * bundle untouched. Any exception, including one from a null bundle, is swallowed, so entries
     * written before the failure remain.
     */
    public static void collectStats(Bundle bundle, Context context) {
        if (context == null) {
            return;
        }
        try {
            bundle.putBoolean("fantasy_agree_b", FantasyHelper.getFantasyPolicyAgree());
            bundle.putString("fantasy_cloud_group_s", getInstance().getStorage().getCountryRegion());
            bundle.putString("fantasy_cloud_country_s", FantasyPref.getString(context, "", ""));
            bundle.putString("fantasy_country_s", FantasyHelper.getCountryCode(context));
            bundle.putBoolean("fantasy_old_user_b", FantasyCore.getInstance().isOldUser());
            bundle.putString("fantasy_version_s", "3.0.15");
            // Stores as text which source decided the country, as judgeByClund reports it: 1, 2 or
            // 0.
            bundle.putString("fantasy_judge_by_s", FantasyHelper.judgeByClund(context) + "");
            bundle.putBoolean("fantasy_is_euro_b", FantasyHelper.isEurope(context));
            bundle.putBoolean("", FantasyUtils.isPersonalizedAdEnable(context));
        }catch (Exception e){
        }
    }


}
