/*
 * Keeps the SIM mcc+mnc recorded at registration in ObvabexPref, and every remaining method
 * forwards to the matching SimcardUtils method without change.
 */
package org.obvabex.common.utils;

import android.content.Context;

/**
 * @deprecated use SimcardUtils replace
 */
@Deprecated
public class SimUtils {

    public static final String MCC_CHINA = "460";
    public static final String SP_KEY_REGISTERED_MCC_MNC = "r_mc_mn";

    /**
     * 注册记录的sim mcc+mnc用于记录用户注册时使用的mcc+mnc。 <br/>
     * 请勿在注册之外的地方使用这里的结果，否则很可能会导致逻辑错误。
     *
     * @param context
     * @return
     */
    public static String getRegisteredMccMnc(Context context) {
        // Returns null until setRegisteredMccMnc has stored a value.
        return ObvabexPref.getString(context, SP_KEY_REGISTERED_MCC_MNC, null);
    }

    /**
     * 用于在debug环境建注册时临时设置sim操作符
     *
     * @param context
     * @param mccMnc
     */
    @SuppressWarnings("unused")
    public static void setDebugMccMnc(Context context, String mccMnc) {
        // Writes under the key "mcc_mnc", not SP_KEY_REGISTERED_MCC_MNC, so getRegisteredMccMnc
        // does not read this value.
        ObvabexPref.setString(context, "mcc_mnc", mccMnc);
    }

    /**
     * 记录当前使用的sim mcc mnc，确保注册后不能使用其他sim mcc mnc.
     *
     * @param context
     */
    public static void setRegisteredMccMnc(Context context) {
        // Stores SimcardUtils' cached SIM operator, which can be empty if the TelephonyManager
        // read failed. In that case an empty string is stored and later read back instead of null.
        ObvabexPref.setString(context, SP_KEY_REGISTERED_MCC_MNC, SimcardUtils.getSimOperator(context));
    }

    /**
     * 获取当前运营商的mccmnc编码
     * @param context
     * @return
     */
    public static String getCurrentOperator(Context context) {
        return SimcardUtils.getCurrentOperator(context);
    }

    /**
     * 获取SIM卡运营商的mccmnc编码
     */
    public static String getOverridedSimOperator(Context context) {
        // Resolves through SimcardUtils.getSimOperator to the SIM operator cached from
        // TelephonyManager.
        return SimcardUtils.getOverrideSimOperator(context);
    }

    /**
     * Resolves through SimcardUtils.getNetOperator to the cached network operator.
     */
    public static String getOverridedNetOperator(Context context) {
        return SimcardUtils.getOverrideNetOperator(context);
    }

    public static boolean hasSimCard(Context context) {
        return SimcardUtils.hasSimCard(context);
    }

    public static String getSimIMSI(Context context) {
        return SimcardUtils.getSimIMSI(context);
    }

    public static boolean isOperatorEmpty(String operator) {
        return SimcardUtils.isOperatorEmpty(operator);
    }

    /**
     * 判断当前的SIM卡运营商是否是中国移动、中国联通、中国电信
     * @param context
     * @return true表示是，false表示否
     */
    public static boolean isChinaSimCard(Context context) {
        return SimcardUtils.isChinaSimCard(context);
    }

    /**
     * 判断用户是否在国内
     * @param context
     * @return true 在国内，false 不在国内
     */
    public static boolean isInChina(Context context) {
        return SimcardUtils.isInChina(context);
    }

    public static boolean isCNLang() {
        return SimcardUtils.isCNLang();
    }
}
