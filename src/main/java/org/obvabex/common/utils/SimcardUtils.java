/*
 * Reads the SIM and network operator codes (mcc+mnc) from TelephonyManager, caches them in static
 * fields, and derives country and China checks from their first three digits. getSimOperator and
 * getNetOperator return the cached value and call fetchOperators only while it is empty.
 * fetchOperators refreshes both values at once, and reset clears both so the next read queries
 * again. Country codes come from the static mccCountryCodes table, and isInChina prefers the
 * current operator, falling back to the default locale.
 */
package org.obvabex.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * 获取sim mccmnc
 */
public class SimcardUtils {
    /**
     * isChinaSimCard and isInChina treat any operator that starts with this mcc as Chinese.
     */
    public static final String MCC_CHINA = "460";

    /**
     * Maps a three-digit mcc string to a lowercase two-letter country label. Several mccs can
     * share one label: 310 to 316 all map to "us". The map is filled once in the static block, and
     * getCountryCodeByMCC only reads it.
     */
    public static final HashMap<String, String> mccCountryCodes = new HashMap<String, String>();

    static {
        // Keys must be exactly three characters, because lookups use the first three characters of
        // an operator string. An mcc missing from this table makes the lookup return null.
        mccCountryCodes.put("202", "gr");
        mccCountryCodes.put("204", "nl");
        mccCountryCodes.put("206", "be");
        mccCountryCodes.put("208", "fr");
        mccCountryCodes.put("212", "mc");
        mccCountryCodes.put("213", "ad");
        mccCountryCodes.put("214", "es");
        mccCountryCodes.put("216", "hu");
        mccCountryCodes.put("218", "ba");
        mccCountryCodes.put("219", "hr");
        mccCountryCodes.put("220", "rs");
        mccCountryCodes.put("222", "it");
        mccCountryCodes.put("225", "va");
        mccCountryCodes.put("226", "ro");
        mccCountryCodes.put("228", "ch");
        mccCountryCodes.put("230", "cz");
        mccCountryCodes.put("231", "sk");
        mccCountryCodes.put("232", "at");
        mccCountryCodes.put("234", "uk");
        mccCountryCodes.put("235", "uk");
        mccCountryCodes.put("238", "dk");
        mccCountryCodes.put("240", "se");
        mccCountryCodes.put("242", "no");
        mccCountryCodes.put("244", "fi");
        mccCountryCodes.put("246", "lt");
        mccCountryCodes.put("247", "lv");
        mccCountryCodes.put("248", "ee");
        mccCountryCodes.put("250", "ru");
        mccCountryCodes.put("255", "ua");
        mccCountryCodes.put("257", "by");
        mccCountryCodes.put("259", "md");
        mccCountryCodes.put("260", "pl");
        mccCountryCodes.put("262", "de");
        mccCountryCodes.put("266", "gi");
        mccCountryCodes.put("268", "pt");
        mccCountryCodes.put("270", "lu");
        mccCountryCodes.put("272", "ie");
        mccCountryCodes.put("274", "is");
        mccCountryCodes.put("276", "al");
        mccCountryCodes.put("278", "mt");
        mccCountryCodes.put("280", "cy");
        mccCountryCodes.put("282", "ge");
        mccCountryCodes.put("283", "am");
        mccCountryCodes.put("284", "bg");
        mccCountryCodes.put("286", "tr");
        mccCountryCodes.put("288", "fo");
        mccCountryCodes.put("289", "ge");
        mccCountryCodes.put("290", "gl");
        mccCountryCodes.put("292", "sm");
        mccCountryCodes.put("293", "si");
        mccCountryCodes.put("294", "mk");
        mccCountryCodes.put("295", "li");
        mccCountryCodes.put("297", "me");
        mccCountryCodes.put("302", "ca");
        mccCountryCodes.put("308", "pm");
        mccCountryCodes.put("310", "us");
        mccCountryCodes.put("311", "us");
        mccCountryCodes.put("312", "us");
        mccCountryCodes.put("313", "us");
        mccCountryCodes.put("314", "us");
        mccCountryCodes.put("315", "us");
        mccCountryCodes.put("316", "us");
        mccCountryCodes.put("330", "pr");
        mccCountryCodes.put("332", "vi");
        mccCountryCodes.put("334", "mx");
        mccCountryCodes.put("338", "jm");
        mccCountryCodes.put("340", "mq");
        mccCountryCodes.put("342", "bb");
        mccCountryCodes.put("344", "ag");
        mccCountryCodes.put("346", "ky");
        mccCountryCodes.put("348", "vg");
        mccCountryCodes.put("350", "bm");
        mccCountryCodes.put("352", "gd");
        mccCountryCodes.put("354", "uk");
        mccCountryCodes.put("356", "kn");
        mccCountryCodes.put("358", "lc");
        mccCountryCodes.put("360", "vc");
        mccCountryCodes.put("362", "an");
        mccCountryCodes.put("363", "aw");
        mccCountryCodes.put("364", "bs");
        mccCountryCodes.put("365", "ai");
        mccCountryCodes.put("366", "dm");
        mccCountryCodes.put("368", "cu");
        mccCountryCodes.put("370", "do");
        mccCountryCodes.put("372", "ht");
        mccCountryCodes.put("374", "tt");
        mccCountryCodes.put("376", "tc");
        mccCountryCodes.put("400", "az");
        mccCountryCodes.put("401", "kz");
        mccCountryCodes.put("402", "bt");
        mccCountryCodes.put("404", "in");
        mccCountryCodes.put("405", "in");
        mccCountryCodes.put("410", "pk");
        mccCountryCodes.put("412", "af");
        mccCountryCodes.put("413", "lk");
        mccCountryCodes.put("414", "mm");
        mccCountryCodes.put("415", "lb");
        mccCountryCodes.put("416", "jo");
        mccCountryCodes.put("417", "sy");
        mccCountryCodes.put("418", "iq");
        mccCountryCodes.put("419", "kw");
        mccCountryCodes.put("420", "sa");
        mccCountryCodes.put("421", "ye");
        mccCountryCodes.put("422", "om");
        mccCountryCodes.put("424", "ae");
        mccCountryCodes.put("425", "il");
        mccCountryCodes.put("426", "bh");
        mccCountryCodes.put("427", "qa");
        mccCountryCodes.put("428", "mn");
        mccCountryCodes.put("429", "np");
        mccCountryCodes.put("430", "ae");
        mccCountryCodes.put("431", "ae");
        mccCountryCodes.put("432", "ir");
        mccCountryCodes.put("434", "uz");
        mccCountryCodes.put("436", "tj");
        mccCountryCodes.put("437", "kg");
        mccCountryCodes.put("438", "tm");
        mccCountryCodes.put("440", "jp");
        mccCountryCodes.put("441", "jp");
        mccCountryCodes.put("450", "kr");
        mccCountryCodes.put("452", "vn");
        mccCountryCodes.put("454", "hk");
        mccCountryCodes.put("455", "mo");
        mccCountryCodes.put("456", "kh");
        mccCountryCodes.put("457", "la");
        // 460 maps to "cn", the same mcc as MCC_CHINA.
        mccCountryCodes.put("460", "cn");
        mccCountryCodes.put("466", "tw");
        mccCountryCodes.put("467", "kp");
        mccCountryCodes.put("470", "bd");
        mccCountryCodes.put("472", "mv");
        mccCountryCodes.put("502", "my");
        mccCountryCodes.put("505", "au");
        mccCountryCodes.put("510", "id");
        mccCountryCodes.put("514", "tl");
        mccCountryCodes.put("515", "ph");
        mccCountryCodes.put("520", "th");
        mccCountryCodes.put("525", "sg");
        mccCountryCodes.put("528", "bn");
        mccCountryCodes.put("530", "nz");
        mccCountryCodes.put("536", "nr");
        mccCountryCodes.put("537", "pg");
        mccCountryCodes.put("539", "to");
        mccCountryCodes.put("540", "sb");
        mccCountryCodes.put("541", "vu");
        mccCountryCodes.put("542", "fj");
        mccCountryCodes.put("544", "as");
        mccCountryCodes.put("545", "ki");
        mccCountryCodes.put("546", "nc");
        mccCountryCodes.put("547", "pf");
        mccCountryCodes.put("548", "ck");
        mccCountryCodes.put("549", "ws");
        mccCountryCodes.put("550", "fm");
        mccCountryCodes.put("551", "mh");
        mccCountryCodes.put("552", "pw");
        mccCountryCodes.put("553", "tv");
        mccCountryCodes.put("555", "nu");
        mccCountryCodes.put("602", "eg");
        mccCountryCodes.put("603", "dz");
        mccCountryCodes.put("604", "ma");
        mccCountryCodes.put("605", "tn");
        mccCountryCodes.put("606", "ly");
        mccCountryCodes.put("607", "gm");
        mccCountryCodes.put("608", "sn");
        mccCountryCodes.put("609", "mr");
        mccCountryCodes.put("610", "ml");
        mccCountryCodes.put("611", "gn");
        mccCountryCodes.put("612", "ci");
        mccCountryCodes.put("613", "bf");
        mccCountryCodes.put("614", "ne");
        mccCountryCodes.put("615", "tg");
        mccCountryCodes.put("616", "bj");
        mccCountryCodes.put("617", "mu");
        mccCountryCodes.put("618", "lr");
        mccCountryCodes.put("619", "sl");
        mccCountryCodes.put("620", "gh");
        mccCountryCodes.put("621", "ng");
        mccCountryCodes.put("622", "td");
        mccCountryCodes.put("623", "cf");
        mccCountryCodes.put("624", "cm");
        mccCountryCodes.put("625", "cv");
        mccCountryCodes.put("626", "st");
        mccCountryCodes.put("627", "gq");
        mccCountryCodes.put("628", "ga");
        mccCountryCodes.put("629", "cg");
        mccCountryCodes.put("630", "cd");
        mccCountryCodes.put("631", "ao");
        mccCountryCodes.put("632", "gw");
        mccCountryCodes.put("633", "sc");
        mccCountryCodes.put("634", "sd");
        mccCountryCodes.put("635", "rw");
        mccCountryCodes.put("636", "et");
        mccCountryCodes.put("637", "so");
        mccCountryCodes.put("638", "dj");
        mccCountryCodes.put("639", "ke");
        mccCountryCodes.put("640", "tz");
        mccCountryCodes.put("641", "ug");
        mccCountryCodes.put("642", "bi");
        mccCountryCodes.put("643", "mz");
        mccCountryCodes.put("645", "zm");
        mccCountryCodes.put("646", "mg");
        mccCountryCodes.put("647", "re");
        mccCountryCodes.put("648", "zw");
        mccCountryCodes.put("649", "na");
        mccCountryCodes.put("650", "mw");
        mccCountryCodes.put("651", "ls");
        mccCountryCodes.put("652", "bw");
        mccCountryCodes.put("653", "sz");
        mccCountryCodes.put("654", "km");
        mccCountryCodes.put("655", "za");
        mccCountryCodes.put("657", "er");
        mccCountryCodes.put("659", "ss");
        mccCountryCodes.put("702", "bz");
        mccCountryCodes.put("704", "gt");
        mccCountryCodes.put("706", "sv");
        mccCountryCodes.put("708", "hn");
        mccCountryCodes.put("710", "ni");
        mccCountryCodes.put("712", "cr");
        mccCountryCodes.put("714", "pa");
        mccCountryCodes.put("716", "pe");
        mccCountryCodes.put("722", "ar");
        mccCountryCodes.put("724", "br");
        mccCountryCodes.put("730", "cl");
        mccCountryCodes.put("732", "co");
        mccCountryCodes.put("734", "ve");
        mccCountryCodes.put("736", "bo");
        mccCountryCodes.put("738", "gy");
        mccCountryCodes.put("740", "ec");
        mccCountryCodes.put("744", "py");
        mccCountryCodes.put("746", "sr");
        mccCountryCodes.put("748", "uy");
        mccCountryCodes.put("750", "fk");
    }

    /**
     * Cached SIM operator. Empty means it has not been read yet, so getSimOperator fetches again
     * on each call for as long as the device reports nothing.
     */
    public static String simOperator = "";

    /**
     * Clears both caches, so the next getSimOperator or getNetOperator call queries
     * TelephonyManager again.
     */
    public static final void reset() {
        simOperator = "";
        netOperator = "";
    }

    /**
     * Returns exactly getSimOperator(context).
     */
    public static String getOverrideSimOperator(Context context) {
        return getSimOperator(context);
    }

    /**
     * Cached network operator, filled together with simOperator by fetchOperators.
     */
    public static String netOperator = "";


    public static String getOverrideNetOperator(Context context) {
        // Returns exactly getNetOperator(context).
        return getNetOperator(context);
    }

    /**
     * 获取当前sim卡的国家码
     *
     * @param context
     * @return
     */
    public static final String getSimMccCountryCode(Context context) {
        // Gives null for a SIM mcc missing from the table, and "" when the operator is empty or
        // shorter than three characters.
        return getCountryCodeByMCC(context, getOverrideSimOperator(context));
    }

    /**
     * 获取国家码
     *
     * @param operator
     * @return
     */
    public static String getCountryCodeByMCC(Context context, String operator) {
        // Example: "46001" gives the mcc "460" and returns "cn". "12" returns "", and "99901"
        // returns null because 999 is not a key.
        if (!TextUtils.isEmpty(operator) && operator.length() >= 3) {
            // substring(0, 3) keeps only the mcc and drops the mnc digits that follow.
            String mcc = operator.substring(0, 3);
            return mccCountryCodes.get(mcc);
        }
        return "";
    }

    /**
     * 当前联网网络状态的国家
     *
     * @param context
     * @return
     */
    public static String getNetworkCountryCode(Context context) {
        // Based on the network operator, so the result can differ from getSimMccCountryCode when
        // the SIM and the network belong to different countries.
        return getCountryCodeByMCC(context, getOverrideNetOperator(context));
    }

    /**
     * 读取并缓存SIM卡和网络的运营商mccmnc编码
     *
     * @param context 上下文
     */
    @SuppressLint("HardwareIds")
    public static void fetchOperators(Context context) {
        // If mTelephonyManager is null or either getter throws, the catch leaves the cache fields
        // as they were. A failure in the second getter leaves simOperator already updated but
        // netOperator unchanged.
        TelephonyManager mTelephonyManager = (TelephonyManager) ContextHelper.getSystemService(context,
                Context.TELEPHONY_SERVICE);

        try {
            // Both operators are refreshed together, so a call made through getNetOperator also
            // overwrites a cached simOperator.
            simOperator = mTelephonyManager.getSimOperator();
            netOperator = mTelephonyManager.getNetworkOperator();
        } catch (Exception e) {

        }
    }

    public static String getSimOperator(Context context) {
        // On the first call with an empty cache this reads from TelephonyManager. After that, a
        // non-empty value is returned until reset is called.
        if (!TextUtils.isEmpty(simOperator)) {
            return simOperator;
        }

        fetchOperators(context);

        // Can still be empty after the fetch, for example with no SIM, and then the next call
        // tries again.
        return simOperator;
    }

    public static String getNetOperator(Context context) {
        // Uses the same lazy caching as getSimOperator, through the shared fetchOperators.
        if (!TextUtils.isEmpty(netOperator)) {
            return netOperator;
        }

        fetchOperators(context);

        return netOperator;
    }

    /**
     * Returns true only when a TelephonyManager is available and reports PHONE_TYPE_CDMA. A null
     * manager gives false.
     */
    public static boolean isCdmaPhone(Context context) {
        TelephonyManager tManager = (TelephonyManager) ContextHelper.getSystemService(context, Context.TELEPHONY_SERVICE);
        int phoneType = TelephonyManager.PHONE_TYPE_NONE;
        if (tManager != null) {
            phoneType = tManager.getPhoneType();
            if (TelephonyManager.PHONE_TYPE_CDMA == phoneType) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取当前的代表运营商的mccmnc，即网络连接状态下的code，否则返回SIM卡判断
     *
     * @param context 上下文
     * @return 返回当前运营商的mccmnc编码
     */
    public static String getCurrentOperator(Context context) {
        // Calling getNetOperator first can fill both caches, so the getSimOperator call that
        // follows usually needs no second query.
        String operator = getNetOperator(context);
        String simOperator = getSimOperator(context);
        // The network operator wins unless it is empty or the phone is CDMA, in which case the SIM
        // operator is used. Example: net "46011" and SIM "46003" return "46011" on a GSM phone and
        // "46003" on CDMA.
        if (isOperatorEmpty(operator) || isCdmaPhone(context)) {
            return simOperator;
        }
        return operator;
    }

    /**
     * 判断当前的SIM卡运营商是否为空，即非法或非合法的运营商
     *
     * @param operator
     * @return
     */
    public static boolean isOperatorEmpty(String operator) {
        // null counts as empty, so callers can pass the raw cached value without checking it
        // first.
        if (operator == null) {
            return true;
        }

        // Any value that contains "null" in any letter case counts as empty. For example, "NULL"
        // returns true and "46000" returns false.
        return operator.equals("") || operator.toLowerCase(Locale.US).contains("null");
    }

    /**
     * 判断当前的SIM卡运营商是否是中国联通、移动、电信
     * @param context
     * @return true表示是，false表示否
     */
    public static boolean isChinaSimCard(Context context) {
        // Checks only the SIM operator, not the network, so a SIM whose mcc is 460 returns true
        // even while attached to a network of another country.
        String operator = getSimOperator(context);
        if (!isOperatorEmpty(operator)) {
            // Only the mcc prefix is compared, so any 460xx operator qualifies whatever its mnc.
            return operator.startsWith(MCC_CHINA);
        }

        return false;
    }

    /**
     * 判断用户是否在国内
     * @param context
     * @return true 在国内，false 不在国内
     */
    public static boolean isInChina(Context context) {
        String operator = getCurrentOperator(context);
        if (!isOperatorEmpty(operator)) {
            // When getCurrentOperator returns a non-empty operator, its mcc alone decides. The
            // locale is used only when that chosen operator is empty.
            return operator.startsWith(MCC_CHINA);
        } else {
            return isCNLang();
        }
    }

    public static boolean isCNLang() {
        Locale locale = Locale.getDefault();
        if (locale == null) {
            return false;
        }
        // The country can be a two-letter or a three-letter code, so both "CN" and "CHN" match. An
        // empty country matches neither.
        String country = locale.getCountry().toUpperCase();
        return "CN".equals(country) || "CHN".equals(country);
    }

    public static boolean hasSimCard(Context context) {
        // Any state other than SIM_STATE_UNKNOWN and SIM_STATE_ABSENT counts as a card being
        // present, including locked states such as SIM_STATE_PIN_REQUIRED.
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telManager.getSimState();
        return simState != TelephonyManager.SIM_STATE_UNKNOWN && simState != TelephonyManager.SIM_STATE_ABSENT;
    }

    @SuppressLint("HardwareIds")
    public static String getSimIMSI(Context context) {
        TelephonyManager mTelephonyManager = (TelephonyManager) ContextHelper.getSystemService(context,
                Context.TELEPHONY_SERVICE);
        try {
            /*
             * IMSI用于唯一识别每一个移动用户的号码, 由15位数字组成, 前3位数字为mcc移动国家代码, 用于识别国家.
             * 紧跟着的2位数字为mnc移动网络代码, 需要READ_PHONE_STATE权限
             */
            return mTelephonyManager.getSubscriberId();
        } catch (Exception e) {
            // Any exception, such as a SecurityException when READ_PHONE_STATE is missing or a
            // null manager, yields "" rather than null.
            return "";
        }
    }
}
