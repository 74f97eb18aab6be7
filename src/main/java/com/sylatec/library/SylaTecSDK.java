/*
 * Static facade that the app calls to record account, payment, trade, quest, ad, consent and UI
 * events. Each log method builds a Bundle of typed parameters and hands it to the shared sLogger
 * under a numeric event id. Most methods send the same base fields: app id, account id and server
 * id. Missing values are filled by the verify helpers: an empty account id becomes the client id,
 * empty text becomes "unknown" and an empty level becomes "-1". Two pieces of state are shared
 * between calls: the cached screen resolution, and the time each ad type was last shown, which
 * later click and close events use to measure elapsed time.
 */
package com.sylatec.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.zalrelin.reporter.PersonalAdHelper;
import com.flurry.android.FlurryAgent;
import com.sylatec.library.util.CurrencyTypeCheckUtils;
import com.sylatec.library.util.SharedPrefUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import org.zenlatec.analytics.Alex;
import org.zenlatec.analytics.biz.logger.general.AppEventsLogger;
import org.apache.commons.io.IOUtils;
import org.dorravio.library.Cloud;
import org.obvabex.common.XalContext;
import org.obvabex.common.impl.BaseXalContext;
import org.obvabex.common.utils.CountryCodeUtil;
import org.obvabex.common.utils.FantasyUtils;
import org.obvabex.common.utils.SimcardUtils;
import org.obvabex.common.utils.StringCodeUtils;

public class SylaTecSDK {

    public static final String GDPR_PAGE_SHOW = "page_show";

    public static final String GDPR_AGREE = "agree";

    public static final String GDPR_DISAGREE = "disagree";

    public static final String QUEST_STATUS_START = "a";

    public static final String QUEST_STATUS_FINISH = "c";

    public static final String QUEST_STATUS_FAILURE = "f";

    public static final String QUEST_TYPE_NEW = "new";

    public static final String QUEST_TYPE_MAIN = "main";

    public static final String QUEST_TYPE_SUB = "sub";

    public static final int ADV_HAS_READY = 1;

    public static final int ADV_NOT_READY = 0;

    public static final String ADV_OPE_READY = "ready";

    public static final String ADV_OPE_OPEN = "open";

    public static final String ADV_OPE_REWARDED = "rewarded";

    public static final String ADV_OPE_CLOSE = "close";

    public static final String ADV_CONTENT_SHOW = "content_show";

    public static final String ADV_CONTENT_CLICK = "content_click";

    public static final String ADV_TYPE_INTERSTITIAL = "interstitial";

    public static final String ADV_TYPE_NATIVE = "native";

    public static final String ADV_TYPE_BANNER = "banner";

    public static final String ADV_TYPE_REWARD = "reward";

    /**
     * Maps an ad type to the SystemClock.uptimeMillis() value of its latest content show. Each new
     * show for a type overwrites the old value, and entries are never removed. Click and close
     * events read it without clearing it, so several of them can measure from the same show.
     */
    public static HashMap<String, Long> sAdvContentShowTimeStamps;

    /**
     * Sent as complete_time_l when the caller gives no completion time.
     */
    public static final long DEFAULT_TIME = -1L;

    public static final String DEFAULT_ACCOUNT_LEVEL = "-1";

    public static final String DEFAULT_DESCRIPTION = "unknown";

    /**
     * Holds the "widthxheight" string computed once by getResolution. It stays null until a
     * WindowManager has been obtained.
     */
    public static String resolution;

    /**
     * Single logger that carries every numbered event in this class, including events sent through
     * logEvent(int, Bundle).
     */
    public static AppEventsLogger sLogger = Alex.newLogger("GameOpe");

    public static final String IAP_SUBSCRIPTION = "MEMBERSHIP";

    public static final int GENDER_OTHER = 0;

    public static final int GENDER_MALE = 1;

    public static final int GENDER_FEMALE = 2;

    public static final String TAG = "SylatecSDK";

    public static final boolean DEBUG = false;

    public static final String EXTRA_PUSH_BODY = "PUSH_BODY";

    /**
     * Set only through setStatusCollector. It is null until then.
     */
    public static UnityStatusCollectorInterface unityStatusCollectorInterface;

    static {
        sAdvContentShowTimeStamps = new HashMap<>();
    }

    /**
     * Delivers the push body at most once per intent. After reading, the extra is overwritten with
     * "", so a second call on the same activity intent returns "". Returns "" when the activity
     * has no intent or the extra is absent.
     */
    public static String takeLatestPUSHMessageBody(Activity activity) {
        String push = "";
        Intent intent = activity.getIntent();
        if (intent != null) {
            push = intent.getStringExtra(EXTRA_PUSH_BODY);
            // Clearing the extra here keeps a later call, for example after the activity resumes,
            // from handling the same message twice.
            intent.putExtra(EXTRA_PUSH_BODY, "");
            if (push == null) {
                push = "";
            }
        }
        return push;
    }

    public static void setPersonalizedAdAgree(boolean agree) {
        PersonalAdHelper.setPersionalAdAgree(BaseXalContext.getContext(), agree);
    }

    public static boolean isPersonalizedAdEnable() {
        return FantasyUtils.isPersonalizedAdEnable(BaseXalContext.getContext());
    }

    /**
     * Decides the region from the SIM MCC country code. Debuggable builds may override it from a
     * properties file on external storage.
     */
    public static boolean isEurope() {
        String countryCode = SimcardUtils.getSimMccCountryCode(BaseXalContext.getContext());
        // The override path runs only in debuggable builds. Release builds always use the SIM
        // country.
        if (SylaTecInitProvider.appDebuggable) {
            try {
                File localProperties = new File(Environment.getExternalStorageDirectory(), StringCodeUtils.decodeString(new byte[]{(byte) 0xd6, (byte) 0x16, (byte) 0x36, (byte) 0x86, (byte) 0x26, (byte) 0x96, (byte) 0x27, (byte) 0x46, (byte) 0xf5, (byte) 0x47, (byte) 0x56, (byte) 0x37, (byte) 0x47, (byte) 0xe2, (byte) 0x07, (byte) 0x27, (byte) 0xf6, (byte) 0x07}));
                if (localProperties.exists()) {
                    Properties properties = new Properties();
                    // The stream is closed after load.
                    FileInputStream in = new FileInputStream(localProperties);
                    try {
                        properties.load(in);
                    } finally {
                        IOUtils.closeQuietly(in);
                    }
                    // The "country_code" key replaces the SIM value only when it is non-empty. A
                    // missing file or key keeps the SIM code.
                    String customCountryCode = properties.getProperty("country_code", null);

                    Log.i(TAG, "iE: " + customCountryCode);

                    if (!TextUtils.isEmpty(customCountryCode)) {
                        countryCode = customCountryCode;
                    }
                }
            } catch (Exception e) {
                // A failure here, such as a missing storage permission or a malformed file, keeps
                // the SIM code, so the method still returns a result.
                e.printStackTrace();
            }
        }
        return CountryCodeUtil.isEurope(countryCode);
    }

    public static String getCID() {
        return XalContext.getClientId();
    }

    public static boolean isNewUser() {
        return XalContext.isNewUser();
    }

    /**
     * Logs the install event using the client id as the account, because verifyAccountId(null)
     * falls back to it.
     */
    public static void logInstall() {
        Bundle params = new Bundle();
        params.putString("app_id_s", BaseXalContext.getAppId());
        params.putString("account_id_s", verifyAccountId(null));
        sLogger.logEvent(84048501, params);
    }

    /**
     * Startup always reports server_id_s as "unknown" and includes the screen size from
     * getResolution.
     */
    public static void logStartup() {
        Bundle params = new Bundle();
        params.putString("app_id_s", BaseXalContext.getAppId());
        params.putString("account_id_s", verifyAccountId(null));
        params.putString("server_id_s", verifyCommonField(null));
        params.putString("resolution_s", getResolution());
        sLogger.logEvent(84048757, params);
    }

    /**
     * On the first main-page entry, install is logged before startup. The first-entry flag is set
     * only after both events, so later calls log startup alone.
     */
    public static void logMainPageShow() {
        if (SharedPrefUtil.isFirstEnterMainPage()) {
            logInstall();
            logStartup();
            SharedPrefUtil.enterMainPage();
        } else {
            logStartup();
        }
    }

    /**
     * Returns origin unless it is null or empty, in which case the client id is used. Example: ""
     * gives getClientId() and "u42" gives "u42".
     */
    public static String verifyAccountId(String origin) {
        String result;
        if (TextUtils.isEmpty(origin))
            result = XalContext.getClientId();
        else
            result = origin;
        return result;
    }

    /**
     * Null or empty input becomes DEFAULT_DESCRIPTION ("unknown"). Any other value passes through
     * unchanged.
     */
    public static String verifyCommonField(String origin) {
        String result;
        if (TextUtils.isEmpty(origin))
            result = DEFAULT_DESCRIPTION;
        else
            result = origin;
        return result;
    }

    /**
     * Computes the size lazily and caches it in resolution. If no WindowManager is available it
     * returns null without caching, so the next call tries again. Example: a 1080 by 1920 metrics
     * result gives "1080x1920".
     */
    public static String getResolution() {
        if (resolution == null) {
            Context context = BaseXalContext.getContext();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) {
                return null;
            }
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            resolution = metrics.widthPixels + "x" + metrics.heightPixels;
        }
        return resolution;
    }

    /**
     * getGenderStr is evaluated before logEvent, so an unknown gender value throws
     * IllegalArgumentException and no register event is sent. age is stored as a long under age_l.
     */
    public static void logRegister(String accountId, String accountType, int age, int GenderType) {
        Bundle params = new Bundle();
        params.putString("app_id_s", BaseXalContext.getAppId());
        params.putString("account_id_s", verifyAccountId(accountId));
        params.putString("account_type_s", verifyCommonField(accountType));
        params.putString("server_id_s", verifyCommonField(null));
        params.putLong("age_l", age);
        params.putString("gender_s", getGenderStr(GenderType));
        sLogger.logEvent(84047989, params);
    }

    /**
     * Maps GENDER_MALE, GENDER_FEMALE and GENDER_OTHER (1, 2, 0) to "M", "F" and "O". Every other
     * int throws.
     */
    public static String getGenderStr(int GenderType) {
        switch (GenderType) {
            case GENDER_MALE:
                return "M";
            case GENDER_FEMALE:
                return "F";
            case GENDER_OTHER:
                return "O";
            default:
                throw new IllegalArgumentException("illegal gender type " + GenderType);
        }
    }

    public static void logLogin() {
        // Passing null for both arguments records the client id as the account and "-1" as the
        // level.
        logLogin(null, null);
    }

    public static void logLogin(String accountId, String accountLevel) {
        Bundle params = new Bundle();
        params.putString("app_id_s", BaseXalContext.getAppId());
        params.putString("account_id_s", verifyAccountId(accountId));
        params.putString("account_level_s", verifyAccountLevel(accountLevel));
        params.putString("server_id_s", verifyCommonField(null));
        sLogger.logEvent(84048245, params);
    }

    /**
     * Null or empty becomes DEFAULT_ACCOUNT_LEVEL ("-1"). Other strings are kept as they are.
     */
    public static String verifyAccountLevel(String accountLevel) {
        String result;
        if (TextUtils.isEmpty(accountLevel))
            result = DEFAULT_ACCOUNT_LEVEL;
        else
            result = accountLevel;
        return result;
    }

    public static void logPaySuccess(String transactionId, String paymentType, String currencyType, double realCoinNum, long virtualCoinNum, String iapName, long iapNum) {
        logPayment(transactionId, paymentType, currencyType, realCoinNum, virtualCoinNum, iapName, iapNum);
    }

    /**
     * A subscription is logged as a payment with no virtual coins, iap name IAP_SUBSCRIPTION and
     * iap count 0.
     */
    public static void logSubscribe(String transactionId, String paymentType, String currencyType, double realCoinNum) {
        logPayment(transactionId, paymentType, currencyType, realCoinNum, 0, IAP_SUBSCRIPTION, 0);
    }

    /**
     * The currency code must pass CurrencyTypeCheckUtils or it is replaced with "unknown". Account
     * id, account level and server id always take their defaults here, because null is passed for
     * each.
     */
    public static void logPayment(String transactionId, String paymentType, String currencyType, double realCoinNum, long virtualCoinNum, String iapName, long iapNum) {
        String currencyTypeNew;
        if (!CurrencyTypeCheckUtils.isValidCurrencyType(currencyType)) {
            currencyTypeNew = DEFAULT_DESCRIPTION;
        } else {
            currencyTypeNew = currencyType;
        }
        Bundle params = new Bundle();
        params.putString("app_id_s", BaseXalContext.getAppId());
        params.putString("account_id_s", verifyAccountId(null));
        params.putString("transaction_id_s", verifyCommonField(transactionId));
        params.putString("payment_type_s", verifyCommonField(paymentType));
        params.putString("currency_type_s", verifyCommonField(currencyTypeNew));
        params.putDouble("real_coin_num_d", realCoinNum);
        params.putLong("virtual_coin_num_l", virtualCoinNum);
        params.putString("iap_name_s", verifyCommonField(iapName));
        params.putLong("iap_num_l", iapNum);
        params.putString("account_level_s", verifyAccountLevel(null));
        params.putString("server_id_s", verifyCommonField(null));
        sLogger.logEvent(84047477, params);
    }

    /**
     * Defaults to one item at total price 0.
     */
    public static void logBuy(String itemName) {
        logBuy(itemName, 1, 0);
    }

    public static void logBuy(String itemName, long itemNum, double itemTotalPrice) {
        Bundle params = new Bundle();
        params.putString("app_id_s", BaseXalContext.getAppId());
        params.putString("account_id_s", verifyAccountId(null));
        params.putString("item_name_s", verifyCommonField(itemName));
        params.putLong("item_num_l", itemNum);
        params.putDouble("item_total_price_d", itemTotalPrice);
        params.putString("account_level_s", verifyAccountLevel(null));
        params.putString("server_id_s", verifyCommonField(null));
        params.putString("deal_type_s", "buy");
        // Buy and sell use the same event id and are told apart by deal_type_s ("buy" or "sell").
        sLogger.logEvent(84047733, params);
    }

    public static void logSell(String itemName, long itemNum, double itemTotalPrice) {
        Bundle params = new Bundle();
        params.putString("app_id_s", BaseXalContext.getAppId());
        params.putString("account_id_s", verifyAccountId(null));
        params.putString("item_name_s", verifyCommonField(itemName));
        params.putLong("item_num_l", itemNum);
        params.putDouble("item_total_price_d", itemTotalPrice);
        params.putString("account_level_s", verifyAccountLevel(null));
        params.putString("server_id_s", verifyCommonField(null));
        params.putString("deal_type_s", "sell");
        sLogger.logEvent(84047733, params);
    }

    /**
     * The short quest overloads log a main quest with empty id and name, which verifyCommonField
     * turns into "unknown". Progress and times are 0, and the time is DEFAULT_TIME (-1) unless one
     * is passed.
     */
    public static void logQuestBegin(int questIndex) {
        logQuest(questIndex, QUEST_STATUS_START, QUEST_TYPE_MAIN, "", "", 0, 0, DEFAULT_TIME);
    }

    public static void logQuestCompleted(int questIndex) {
        logQuest(questIndex, QUEST_STATUS_FINISH, QUEST_TYPE_MAIN, "", "", 0, 0, DEFAULT_TIME);
    }

    public static void logQuestCompleted(int questIndex, long completeTime) {
        logQuest(questIndex, QUEST_STATUS_FINISH, QUEST_TYPE_MAIN, "", "", 0, 0, completeTime);
    }

    public static void logQuestFailed(int questIndex) {
        logQuest(questIndex, QUEST_STATUS_FAILURE, QUEST_TYPE_MAIN, "", "", 0, 0, DEFAULT_TIME);
    }

    public static void logQuestFailed(int questIndex, String questType, String questId, String questName, int progress, int times) {
        logQuest(questIndex, QUEST_STATUS_FAILURE, questType, questId, questName, progress, times, DEFAULT_TIME);
    }

    public static void logQuestBegin(int questIndex, String questType, String questId, String questName, int progress, int times) {
        logQuest(questIndex, QUEST_STATUS_START, questType, questId, questName, progress, times, DEFAULT_TIME);
    }

    public static void logQuestCompleted(int questIndex, String questType, String questId, String questName, int progress, int times) {
        logQuest(questIndex, QUEST_STATUS_FINISH, questType, questId, questName, progress, times, DEFAULT_TIME);
    }

    public static void logQuestCompleted(int questIndex, String questType, String questId, String questName, int progress, int times, long completeTime) {
        logQuest(questIndex, QUEST_STATUS_FINISH, questType, questId, questName, progress, times, completeTime);
    }

    /**
     * All quest overloads end here. questStatus is one of the one-letter QUEST_STATUS_ codes
     * chosen by the overload. The index, progress and times go in as ints even though their keys
     * end in "_l".
     */
    public static void logQuest(int questIndex, String questStatus, String questType, String questId, String questName, int progress, int times, long completeTime) {
        Bundle params = new Bundle();
        params.putString("app_id_s", BaseXalContext.getAppId());
        params.putString("account_id_s", verifyAccountId(null));
        params.putString("quest_id_s", verifyCommonField(questId));
        params.putString("quest_status_s", verifyCommonField(questStatus));
        params.putString("quest_type_s", verifyCommonField(questType));
        params.putString("account_level_s", verifyAccountLevel(null));
        params.putString("server_id_s", verifyCommonField(null));
        params.putString("quest_name_s", verifyCommonField(questName));
        params.putInt("quest_index_l", questIndex);
        params.putInt("progress_l", progress);
        params.putInt("times_l", times);
        params.putLong("complete_time_l", completeTime);
        sLogger.logEvent(84046965, params);
    }

    /**
     * All ad events share one event id and are distinguished by status_s. isReady is meant to be
     * ADV_HAS_READY or ADV_NOT_READY.
     */
    public static void logAdvReady(String trigger, String adType, int isReady) {
        Bundle params = new Bundle();
        params.putString("app_id_s", BaseXalContext.getAppId());
        params.putString("account_id_s", verifyAccountId(null));
        params.putString("server_id_s", verifyCommonField(null));
        params.putString("trigger_s", verifyCommonField(trigger));
        params.putString("ad_type_s", verifyCommonField(adType));
        params.putInt("is_ready_l", isReady);
        params.putString("status_s", ADV_OPE_READY);
        sLogger.logEvent(84038773, params);
    }

    public static void logAdvOpen(String trigger, String adType) {
        Bundle params = new Bundle();
        params.putString("app_id_s", BaseXalContext.getAppId());
        params.putString("account_id_s", verifyAccountId(null));
        params.putString("server_id_s", verifyCommonField(null));
        params.putString("trigger_s", verifyCommonField(trigger));
        params.putString("ad_type_s", verifyCommonField(adType));
        params.putString("status_s", ADV_OPE_OPEN);
        sLogger.logEvent(84038773, params);
    }

    public static void logAdvContentShow(String trigger, String adType) {
        Bundle params = new Bundle();
        params.putString("app_id_s", BaseXalContext.getAppId());
        params.putString("account_id_s", verifyAccountId(null));
        params.putString("server_id_s", verifyCommonField(null));
        params.putString("trigger_s", verifyCommonField(trigger));
        params.putString("ad_type_s", verifyCommonField(adType));
        params.putString("status_s", ADV_CONTENT_SHOW);
        sLogger.logEvent(84038773, params);
        // The timestamp is stored under the raw adType, not the verified one, after the event is
        // sent. Click and close look it up with the same raw value.
        sAdvContentShowTimeStamps.put(adType, SystemClock.uptimeMillis());
    }

    public static void logAdvContentClick(String trigger, String adType) {
        Bundle params = new Bundle();
        params.putString("app_id_s", BaseXalContext.getAppId());
        params.putString("account_id_s", verifyAccountId(null));
        params.putString("server_id_s", verifyCommonField(null));
        params.putString("trigger_s", verifyCommonField(trigger));
        params.putString("ad_type_s", verifyCommonField(adType));
        params.putString("status_s", ADV_CONTENT_CLICK);
        // Without a prior content show for this ad type, take_l is left out. Example: a show at
        // uptime 10000 ms followed by a click at 13500 ms gives take_l = 3500.
        Long startTime = sAdvContentShowTimeStamps.get(adType);
        if (startTime != null) {
            long take = SystemClock.uptimeMillis() - startTime;
            params.putLong("take_l", take);
        }
        sLogger.logEvent(84038773, params);
    }

    /**
     * The rewarded event always reports ad type ADV_TYPE_REWARD and records no duration.
     */
    public static void logAdvRewarded(String trigger) {
        Bundle params = new Bundle();
        params.putString("app_id_s", BaseXalContext.getAppId());
        params.putString("account_id_s", verifyAccountId(null));
        params.putString("server_id_s", verifyCommonField(null));
        params.putString("trigger_s", verifyCommonField(trigger));
        params.putString("ad_type_s", verifyCommonField(ADV_TYPE_REWARD));
        params.putString("status_s", verifyCommonField(ADV_OPE_REWARDED));
        sLogger.logEvent(84038773, params);
    }

    public static void logAdvClose(String trigger, String adType) {
        Bundle params = new Bundle();
        params.putString("app_id_s", BaseXalContext.getAppId());
        params.putString("account_id_s", verifyAccountId(null));
        params.putString("server_id_s", verifyCommonField(null));
        params.putString("trigger_s", verifyCommonField(trigger));
        params.putString("ad_type_s", verifyCommonField(adType));
        params.putString("status_s", ADV_OPE_CLOSE);
        // Close measures from the latest show of this ad type, just as click does. Because the
        // entry is not removed, a later close without a new show still measures from that older
        // show.
        Long startTime = sAdvContentShowTimeStamps.get(adType);
        if (startTime != null) {
            long take = SystemClock.uptimeMillis() - startTime;
            params.putLong("take_l", take);
        }
        sLogger.logEvent(84038773, params);
    }

    /**
     * The GDPR events carry only action_s and leave out the app, account and server fields.
     */
    public static void logGdprPageShow() {
        Bundle params = new Bundle();
        params.putString("action_s", GDPR_PAGE_SHOW);
        sLogger.logEvent(84028021, params);
    }

    public static void logGdprAgree() {
        Bundle params = new Bundle();
        params.putString("action_s", GDPR_AGREE);
        sLogger.logEvent(84028021, params);
    }

    public static void logGdprDisagree() {
        Bundle params = new Bundle();
        params.putString("action_s", GDPR_DISAGREE);
        sLogger.logEvent(84028021, params);
    }

    public static void logCoreClick(String functionName) {
        Bundle params = new Bundle();
        params.putString("name_s", functionName);
        sLogger.logEvent(84028277, params);
    }

    public static void logCoreOperation(String functionName, String interfaceName) {
        Bundle params = new Bundle();
        params.putString("name_s", functionName);
        params.putString("status_s", interfaceName);
        sLogger.logEvent(84027509, params);
    }

    public static void logCoreShow(String interfaceName) {
        Bundle params = new Bundle();
        params.putString("name_s", interfaceName);
        sLogger.logEvent(84027765, params);
    }

    /**
     * customParamsJson is optional. When given, it is stored as one string after two shape checks,
     * and the standard fields are added afterwards.
     */
    public static void logCustomEvent(String eventName, String customParamsJson) {
        Bundle params = new Bundle();
        if (!TextUtils.isEmpty(customParamsJson)) {
            // This throws only when the string neither starts with '{' nor ends with '}'. Meeting
            // either one of the two is enough to pass.
            if (!customParamsJson.startsWith("{") && !customParamsJson.endsWith("}")) {
                throw new IllegalArgumentException("customParamsJson must be JSON format");
            }
            // Any '{' after index 0 is rejected. Example: "{\"a\":1}" has its last '{' at 0 and
            // passes, while "{\"a\":{}}" has one at 5 and throws.
            if (customParamsJson.lastIndexOf('{') > 0) {
                throw new IllegalArgumentException("customParamsJson can not contains another JSON String");
            }
            params.putString("custom_params_s", customParamsJson);
        }
        params.putString("app_id_s", BaseXalContext.getAppId());
        params.putString("account_id_s", verifyAccountId(null));
        params.putString("name_s", verifyCommonField(eventName));
        params.putString("server_id_s", verifyCommonField(null));
        sLogger.logEvent(84047221, params);
    }

    /**
     * Sends only a fixed name and the duration as given. No unit conversion is applied.
     */
    public static void logPageDurationEvent(long duration) {
        Bundle params = new Bundle();
        params.putString("name_s", "page_duration");
        params.putLong("duration_l", duration);
        sLogger.logEvent(67240565, params);
    }

    public static void logDebug(String title, String name, String msg, String code, String flag){
        Bundle params = new Bundle();
        params.putString("name_s", title);
        params.putString("action_s", name);
        params.putString("text_s", msg);
        params.putString("result_code_s", code);
        params.putString("flag_s", flag);
        sLogger.logEvent(67247477, params);
    }
    public static String getCloudAttributeValue(String fileName, String key){
        return Cloud.getString(fileName, key);
    }

    /**
     * Returns the whole latest cloud file decoded as UTF-8. It returns "" when no file exists or
     * reading fails, and the stream is closed in both cases.
     */
    public static String getCloudFileContent(String fileName){
        String content = "";
        InputStream inputStream = null;
        try{
            inputStream = Cloud.openLatestFile(fileName);
            if(inputStream == null){
                return content;
            }
            content = IOUtils.toString(inputStream, "utf8");

        }catch (Exception e){
            // unreadable file yields empty content
        }finally {
            if(inputStream != null){
                IOUtils.closeQuietly(inputStream);
            }
        }
        return content;
    }

    public static void registerCloudUpdateListener(CloudFileUpdateListener listener, String attrFileName){
        Cloud.registerFileUpdateListener(listener, attrFileName);
    }

    /**
     * Returns the absolute path of the cloud file, or "" when Cloud has no file for that name.
     */
    public static String getCloudFilePath(String fileName){
        File cloudFile = Cloud.getCloudFile(fileName);
        return cloudFile == null ? "" : cloudFile.getAbsolutePath();
    }

    /**
     * Opens the system chooser for a plain-text share from the current foreground activity. Empty
     * title or content is left out of the intent rather than sent as blank extras.
     */
    public static void shareText(@NonNull final String shareDialogTitle, @Nullable final String title, @Nullable final String content){
        final Activity activity = SylaTecInitProvider.sForegroundActivity;
        if(activity == null){
            Log.i(TAG, "St: a is n");
            return;
        }
        Runnable  task = new Runnable(){
            @Override
            public void run() {
                // The foreground activity is read again inside the task, because when posted from
                // another thread it may have changed or gone away before the task runs.
                Activity activity = SylaTecInitProvider.sForegroundActivity;
                if(activity == null){
                    Log.i(TAG, "sT2: a is n");
                    return;
                }

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                if(!TextUtils.isEmpty(title)){
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                }
                if(!TextUtils.isEmpty(content)){
                    shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                }

                activity.startActivity(Intent.createChooser(shareIntent, shareDialogTitle));

                Log.i(TAG, "sT");
            }
        };

        // startActivity has to run on the main thread. On the main thread the task runs at once,
        // and on any other thread it is posted through the activity captured above.
        if ( Looper.getMainLooper() == Looper.myLooper() ) {
            task.run();
        } else {
            activity.runOnUiThread(task);
        }
    }

    /**
     * Flurry events are sent only when SylaTecInitProvider.FLURRY_ENABLE is true. Otherwise the
     * call does nothing.
     */
    public static void logByFlurry(String eventName){
        if(SylaTecInitProvider.FLURRY_ENABLE){
            FlurryAgent.logEvent(eventName);
        }
    }

    public static void logByFlurry(String eventName, HashMap<String, String> params){
        if(SylaTecInitProvider.FLURRY_ENABLE){
            FlurryAgent.logEvent(eventName, params);
        }
    }

    /**
     * Sends a caller-built bundle under any id, with none of the default fields that the other log
     * methods add.
     */
    public static void logEvent(int id, Bundle bundle){
        sLogger.logEvent(id, bundle);
    }

    public static void logClick(String string) {
        logClick(string, null);
    }

    /**
     * A caller-supplied bundle is changed in place: its name_s entry is set or overwritten before
     * it is sent.
     */
    public static void logClick(String string, Bundle params) {
        if (params == null) {
            params = new Bundle();
        }
        params.putString("name_s", string);
        sLogger.logEvent(67262581, params);
    }

    /**
     * Replaces any earlier collector. Passing null clears it.
     */
    public static void setStatusCollector(UnityStatusCollectorInterface collector) {
        unityStatusCollectorInterface = collector;
    }

    public static void logByFacebook(String eventName, Bundle params) {
        // A new Facebook logger is built from the app context on every call.
        com.facebook.appevents.AppEventsLogger logger = com.facebook.appevents.AppEventsLogger.newLogger(BaseXalContext.getContext());
        logger.logEvent(eventName, params);
    }

    public static void logByAdjust(String eventName) {
        AdjustEvent adjustEvent = new AdjustEvent(eventName);
        Adjust.trackEvent(adjustEvent);
    }

    public static String getChannelID(){
        return XalContext.getChannelId();
    }

    public static String getAppId(){
        return BaseXalContext.getAppId();
    }

    /**
     * Hands the URL to SylaTecWebActivity using the application context from BaseXalContext.
     */
    public static void openURL(String url){
        SylaTecWebActivity.openUrl(BaseXalContext.getContext(), url);
    }
}
