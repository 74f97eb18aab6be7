/*
 * Static helpers over the shared FantasyCore storage and the preference stores. They resolve
 * country, language and a cached Europe flag, and read or write the policy agreement,
 * personalization statuses and policy versions. They also record the library version across
 * upgrades. FantasyCore.init drives updateLastFantasyVersion and checkUpgrade, while
 * FantasyDataMapController reads the statuses and the Europe flag. Version lookups go through the
 * builder's map, so they need init to have run.
 */
package com.zalrelin.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrelin.core.dao.PrefContants;
import com.zalrelin.core.util.StatisticHelper;

import java.util.Locale;
import java.util.Map;

import org.obvabex.common.utils.CountryCodeUtil;
import org.obvabex.common.utils.FantasyPref;
import org.obvabex.common.utils.FantasyUtils;

public class FantasyHelper {
    public static final String TAG = "Fantasy.FantasyHelper";
    public static final boolean DEBUG = false;

    public static Bundle getStatus() {
        return StatisticHelper.getStatus();
    }

    public static String getLocalLanguageCode(Context context) {
        // API 24 and up takes the first entry of the locale list; older devices read the single
        // locale field.
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.getResources().getConfiguration().getLocales().get(0) :
                context.getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

    public static String getLocalLanguage(Context context) {
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.getResources().getConfiguration().getLocales().get(0) :
                context.getResources().getConfiguration().locale;
        // toString gives the full form such as en_US, while getLocalLanguageCode returns only en.
        return locale.toString();
    }

    public static String getCountryCode(Context context) {
        //手动选择的国家为准
        String country = FantasyPref.getString(context, "p_k_selected_coun", "");
        // An empty stored value falls through to the next source, the same as a missing one.
        if (!TextUtils.isEmpty(country)) {
            return country;
        }
        //其次是存储中记录的国家
        country = FantasyCore.getInstance().getStorage().getCountryCode();
        if (!TextUtils.isEmpty(country)) {
            return country;
        }
        //最后是自己判断的国家
        country = CountryCodeUtil.getLocalCountryCode(context);
        return country;
    }

    public static void setCountryCode(Context context, String countryCode) {
        // getCountryCode and judgeByClund check this key first, so a manual choice overrides every
        // other source.
        FantasyPref.setString(context, "p_k_selected_coun", countryCode);
    }

    /**
     * Returns 1 when a country was chosen by hand, 2 when another stored value is non-empty, and 0
     * otherwise.
     */
    public static int judgeByClund(Context c){
        String selectCoun = FantasyPref.getString(c, "p_k_selected_coun", "");
        if(!TextUtils.isEmpty(selectCoun)) return 1;
        selectCoun = FantasyPref.getString(c, "", "");
        if(!TextUtils.isEmpty(selectCoun)) return 2;

        selectCoun = FantasyPref.getString(c, "", "");
        return !TextUtils.isEmpty(selectCoun)?2:0;
    }



    /**
     * The result is cached in local prefs, and once any value is stored it is returned with
     * forceUpdate ignored. With nothing cached, a European MCC stores and returns true; otherwise
     * forceUpdate is stored and returned. For example, a non-European MCC with forceUpdate false
     * caches false, and later calls skip the MCC lookup.
     */
    public static boolean isEurope(Context context, boolean forceUpdate) {
        String fantasyEuro = FantasyPref.SharePrefLocal.getString(context, "", "");
        if (TextUtils.isEmpty(fantasyEuro)) {
            String mccInfo = CountryCodeUtil.getMccCountryCode(context);
            boolean europe = isEurope(context, mccInfo);
            if (europe) {
                FantasyPref.SharePrefLocal.setString(context, "", String.valueOf(true));
                return true;
            }
        } else {
            try {
                // Boolean.valueOf yields true only for true in any letter case; any other text
                // reads as false.
                return Boolean.valueOf(fantasyEuro);
            } catch (NumberFormatException e) {
            }
        }
        FantasyPref.SharePrefLocal.setString(context, "", String.valueOf(forceUpdate));

        return forceUpdate;
    }

    public static boolean isEurope(Context context) {
        return isEurope(context, false);
    }

    public static boolean isEurope(Context context, String cc) {
        return CountryCodeUtil.isEurope(cc);
    }

    public static void switchToEuro(final Context context) {

    }

    public static boolean isFantasyProcess(Context c) {
        return FantasyCore.getInstance().isCurrentProcessWork();
    }

    public static boolean getFantasyPolicyAgree() {
        return FantasyCore.getInstance().getStorage().getFantasyPolicyAgree();
    }

    public static String getHostAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // A labelRes of 0 means the label was given as literal text rather than a string resource.
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    public static int workReady(Context context) {
        boolean flag = getFantasyPolicyAgree();
        // 0 when the policy is agreed, 1 when it is not.
        return flag ? 0 : 1;
    }

    public static int workReadyUnSafe(Context c){
        return 0;
    }

    public static long getFantasyModelUploadTime() {
        long curr = System.currentTimeMillis();
        // Integer division drops the milliseconds, so 12345678 ms gives 12345 seconds.
        return curr / 1000;
    }

    public static int getCurrentTermVersion() {
        Map<String, Integer> map = FantasyCore.getInstance().getVersionMap();
        // The policy version sits under key "1" of the builder's map. A null map or missing key
        // yields DEFAULT_POLICY_VERSION, so {"1": 3} gives 3 and an empty map gives 1.
        if (map != null && map.containsKey("1")) {
            return map.get("1");
        } else {
            return FantasyCore.DEFAULT_POLICY_VERSION;
        }
    }

    public static int getWebContentVersion(String page) {
        Map<String, Integer> map = FantasyCore.getInstance().getVersionMap();
        // Same lookup as getCurrentTermVersion, but keyed by page name.
        if (map != null && map.containsKey(page)) {
            return map.get(page);
        } else {
            return FantasyCore.DEFAULT_POLICY_VERSION;
        }
    }

    public static void reset(Context context) {
        // Only the agreement flag is cleared here, so the next init treats the policy as not
        // agreed.
        FantasyCore.getInstance().getStorage().setFantasyPolicyAgree(false);
    }

    public static int getCouldFlag(Context context, int def) {
        // Returns def when no cloud flag has been stored.
        int flag = FantasyPref.getInt(context, "p_k_cloud_flag", def);
        return flag;
    }

    public static int getSplashShowTimes(Context context) {
        return FantasyPref.getInt(context, "", 0);
    }

    /**
     * 查询Fantasy是否拥有个性化广告记录
     */
    public static boolean hasPersonalAdRecord() {
        int personlizedAdStatus = FantasyCore.getInstance().getStorage().
                getItemStatus(FantasyUtils.FantasyIDs.FEATURE_ID_GOOGLE_AD, FantasyUtils.FantasyIDs.DATA_ID_PERSONAL_AD);
        // getItemStatus reports -1 when no record exists.
        if (personlizedAdStatus == -1) {
            return false;
        }
        return true;
    }

    /**
     * 查询Fantasy是否拥有个性化内容记录
     */
    public static boolean hasPersonalContentRecord() {
        int personlizedContentStatus = FantasyCore.getInstance().
                getStorage().
                getItemStatus(FantasyUtils.FantasyIDs.FEATURE_ID_GOOGLE_AD, FantasyUtils.FantasyIDs.DATA_ID_PERSONAL_CONTENT);
        if (personlizedContentStatus == -1) {
            return false;
        }
        return true;
    }

    public static int getPersonalContentRecord() {
        int personlizedContentStatus = FantasyCore.getInstance().
                getStorage().
                getItemStatus(FantasyUtils.FantasyIDs.FEATURE_ID_GOOGLE_AD, FantasyUtils.FantasyIDs.DATA_ID_PERSONAL_CONTENT);
        // Returns the raw status, with -1 meaning no record. FantasyDataMapController treats 1 as
        // enabled and other values as disabled.
        return personlizedContentStatus;
    }

    public static int getPersonalizedAdStatus() {
        int personlizedAdStatus = FantasyCore.getInstance().
                getStorage().
                getItemStatus(FantasyUtils.FantasyIDs.FEATURE_ID_GOOGLE_AD, FantasyUtils.FantasyIDs.DATA_ID_PERSONAL_AD);
        return personlizedAdStatus;
    }

    public static void enablePersonalizedAdAndContent(Context context, boolean boo) {
        // Content is set before ads, and both receive the same value.
        FantasyUtils.enablePersonlizedContent(context, boo);
        FantasyUtils.enablePersonlizedAd(context, boo);
    }

    /**
     * 是老用户，且没有记录过上一个Fantasy版本
     */
    public static boolean hasNoFantasyOldUser(Context context) {
        boolean isOldUser = FantasyCore.getInstance().isOldUser();
        // The last-version key is written only by updateLastFantasyVersion once a current version
        // already exists, so it stays empty until that method has run twice.
        String lastVersion = FantasyPref.SharePrefLocal.getString(context, PrefContants.PREF_KEY_LAST_FANTASY_VERSION, "");
        boolean notOld = (isOldUser && lastVersion.equals("")) ? true : false;
        return notOld;
    }

    /**
     * 在init方法中会调用，用于升级
     */
    public static void updateLastFantasyVersion(Context context) {
        String lastVersion = FantasyPref.SharePrefLocal.getString(context, "p_k_cur_fan_version", "");
        // The first run only records the current version. Later runs copy the stored current
        // version into the last-version key before overwriting it, so after two app upgrades both
        // keys hold 3.0.15.
        if (TextUtils.isEmpty(lastVersion)) {
            FantasyPref.SharePrefLocal.setString(context, "p_k_cur_fan_version", "3.0.15");
        } else {
            FantasyPref.SharePrefLocal.setString(context, PrefContants.PREF_KEY_LAST_FANTASY_VERSION, lastVersion);
            FantasyPref.SharePrefLocal.setString(context, "p_k_cur_fan_version", "3.0.15");
        }
    }

    /**
     * 检查Fantasy协议版本，如果新协议版本大于记录的协议版本，更新Fantasy记录的协议版本，将同意标志置为false
     */
    public static boolean checkUpgrade(Context context) {
        int localVerion = FantasyCore.getInstance().getStorage().getFantasyVersion(context.getApplicationContext());
        int serverVersion = getCurrentTermVersion();
        // Equal versions return false. For example, stored 1 with map value 2 clears the
        // agreement, stores 2 and returns true, and a second call then returns false.
        if (serverVersion > localVerion) {
            IFantasyStorage storage = FantasyCore.getInstance().getStorage();
            storage.setFantasyPolicyAgree(false);
            storage.setFantasyVersion(serverVersion);
            return true;
        }
        return false;
    }

    /**
     * 检查Fantasy协议版本，如果新协议版本大于记录的协议版本
     */
    public static boolean isProtocalUpgrade(Context context) {
        int localVerion = FantasyCore.getInstance().getStorage().getFantasyVersion(context.getApplicationContext());
        int serverVersion = getCurrentTermVersion();
        // Same comparison as checkUpgrade but without writes, so repeated calls keep returning
        // true until checkUpgrade stores the new version.
        if (serverVersion > localVerion) {
            return true;
        }
        return false;
    }

}
