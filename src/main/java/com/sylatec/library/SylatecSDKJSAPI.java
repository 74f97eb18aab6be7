/*
 * Static facade that forwards analytics, ad, quest, payment, consent, cloud-config and sharing
 * calls to SylaTecSDK, first writing a debug log of the arguments when asked to. Most methods are
 * one-line pass-throughs that hold no state. The only shared input is the
 * SylaTecInitProvider.appDebuggable flag, which is read on each call. Parameters that arrive as a
 * JSON string of {"key":...,"value":...} objects become a String map for Flurry, or a Bundle
 * through convertJson2Bundle for the event, click and Facebook calls. A parse error is logged, and
 * whatever was parsed before it is still sent.
 */
package com.sylatec.library;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SylatecSDKJSAPI {

    /**
     * Used for both debug and error logs; the error logs from JSON parsing are written even when
     * appDebuggable is false.
     */
    public static final String TAG = "SylatecSDKJSAPI";

    /**
     * Every wrapper below logs its arguments only when SylaTecInitProvider.appDebuggable is set,
     * then delegates to SylaTecSDK unchanged.
     */
    public static void setPersonalizedAdAgree(boolean value) {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "setPersonalizedAdAgree() called with: agree = [" + value + "]");
        SylaTecSDK.setPersonalizedAdAgree(value);
    }


    public static boolean isPersonalizedAdEnable() {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "isPersonalizedAdEnable() called");
        return SylaTecSDK.isPersonalizedAdEnable();
    }

    public static boolean isEurope() {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "isEurope() called");
        return SylaTecSDK.isEurope();
    }

    /*
     * 返回标识用户的ID, 用于区分单独用户。
     */
    public static String getCID() {
        // No debug log here; the ID comes straight back from SylaTecSDK.
        return SylaTecSDK.getCID();
    }

    /**
     * 记录主界面展示
     */
    public static void logMainPageShow() {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logMainPageShow() called");
        SylaTecSDK.logMainPageShow();
    }

    /**
     * 记录注册
     *
     * @param accountId   账号ID
     * @param accountType 账号类型
     * @param accountAge  账号年龄
     * @param accountSex  账号性别
     */
    public static void logRegister(String accountId, String accountType, int accountAge, int accountSex) {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logRegister() called with: accountId = [" + accountId + "], accountType = [" + accountType + "], age = [" + accountAge + "], gender = [" + accountSex + "]");
        SylaTecSDK.logRegister(accountId, accountType, accountAge, accountSex);
    }

    /**
     * 记录登录
     */
    public static void logLoginNoParam() {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logLoginNoParam() called");
        // Calls the no-argument SylaTecSDK.logLogin overload; logLogin below uses the two-argument
        // one.
        SylaTecSDK.logLogin();
    }

    /**
     * @param accountId 现有账号id
     */
    public static void logLogin(String accountId, String role) {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logLogin() called with: accountId = [" + accountId + "], accountLevel = [" + role + "]");
        SylaTecSDK.logLogin(accountId, role);
    }

    /**
     * 记录支付成功
     */
    public static void logPaySuccess(String transactionID, String paymentType, String currencyType, float currencyAmount, int virtualCoinAmount, String iapName, int iapAmount) {
        // The debug message labels currencyAmount as realCoinNum and the two int amounts as
        // virtualCoinNum and iapNum. These labels affect only the log text; the SDK gets the
        // arguments in their declared order.
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logPaySuccess() called with: transactionId = [" + transactionID + "], paymentType = [" + paymentType + "], currencyType = [" + currencyType + "],"
                + " realCoinNum = [" + currencyAmount + "], virtualCoinNum = [" + virtualCoinAmount + "], iapName = [" + iapName + "], iapNum = [" + iapAmount + "]");
        SylaTecSDK.logPaySuccess(transactionID, paymentType, currencyType, currencyAmount, virtualCoinAmount, iapName, iapAmount);
    }


    /**
     * 记录续费
     */
    public static void logSubscribe(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logSubscribe() called with: transactionId = [" + transactionId + "], paymentType = [" + paymentType + "], " +
                "currencyType = [" + currencyType + "], realCoinNum = [" + currencyAmount + "]");
        SylaTecSDK.logSubscribe(transactionId, paymentType, currencyType, currencyAmount);
    }

    /**
     * 统计系统Buy操作
     *
     * @param iapName    付费道具名
     */
    public static void logBuyWithItemName(String iapName) {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logBuyWithItemName() called with: itemName = [" + iapName + "]");
        // Routes to the one-argument SylaTecSDK.logBuy overload, so no amount or price is sent;
        // logBuy below also sends iapAmount and gemAmount.
        SylaTecSDK.logBuy(iapName);
    }

    /**
     * 记录 Buy 操作
     *
     * @param iapName  购买道具名
     * @param iapAmount 购买数量
     */
    public static void logBuy(String iapName, int iapAmount, float gemAmount) {
        // gemAmount appears in the debug log as itemTotalPrice.
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logBuy() called with: itemName = [" + iapName + "], itemNum = [" + iapAmount + "], itemTotalPrice = [" + gemAmount + "]");
        SylaTecSDK.logBuy(iapName, iapAmount, gemAmount);
    }

    /**
     * 记录 Sell 操作
     *
     * @param iapName  道具名
     * @param iapAmount 数量
     */
    public static void logSell(String iapName, int iapAmount, float gemAmount) {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logSell() called with: itemName = [" + iapName + "], itemNum = [" + iapAmount + "], itemTotalPrice = [" + gemAmount + "]");
        SylaTecSDK.logSell(iapName, iapAmount, gemAmount);
    }

    /**
     * 记录任务开始
     *
     * @param questID 任务ID
     */
    public static void logQuestBeginWithIndex(int questID) {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logQuestBeginWithIndex() called with: questIndex = [" + questID + "]");
        // Index-only variant; the six-argument logQuestBegin further down also carries type, id,
        // name, progress and count.
        SylaTecSDK.logQuestBegin(questID);
    }

    /**
     * 记录任务完成
     *
     * @param questID 任务ID
     */
    public static void logQuestCompletedWithIndex(int questID) {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logQuestCompletedWithIndex() called with: questIndex = [" + questID + "]");
        SylaTecSDK.logQuestCompleted(questID);
    }

    /**
     * 记录任务完成
     *
     * @param questID        任务ID
     * @param questTime 任务耗时
     */
    public static void logQuestCompleted(int questID, int questTime) {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logQuestCompleted() called with: questIndex = [" + questID + "], completeTime = [" + questTime + "]");
        // questTime is logged as completeTime and passed as the second argument of the
        // two-argument SDK overload.
        SylaTecSDK.logQuestCompleted(questID, questTime);
    }

    /**
     * 记录任务失败
     *
     * @param questID 任务ID
     */
    public static void logQuestFailedWithIndex(int questID) {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logQuestFailedWithIndex() called with: questIndex = [" + questID + "]");
        SylaTecSDK.logQuestFailed(questID);
    }

    /**
     * Takes both an int questID and a String questId. They are separate arguments, sent in the
     * first and third positions, and completeTime shows in the debug log as times.
     */
    public static void logQuestFailed(int questID, String questType, String questId, String questName, int progress, int completeTime) {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logQuestFailed() called with: questIndex = [" + questID + "], questType = [" + questType
                + "], questId = [" + questId + "], questName = [" + questName + "], progress = [" + progress + "], times = [" + completeTime + "]");
        SylaTecSDK.logQuestFailed(questID, questType, questId, questName, progress, completeTime);
    }


    public static void logQuestBegin(int questID, String questType, String questId, String questName, int progress, int completeTime) {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logQuestBegin() called with: questIndex = [" + questID + "], questType = [" + questType +
                "], questId = [" + questId + "], questName = [" + questName + "], progress = [" + progress + "], times = [" + completeTime + "]");
        SylaTecSDK.logQuestBegin(questID, questType, questId, questName, progress, completeTime);
    }

    public static void logQuestCompleted(int questID, String questType, String questId, String questName, int progress, int completeTime) {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logQuestCompleted() called with: questIndex = [" + questID + "], questType = ["
                + questType + "], questId = [" + questId + "], questName = [" + questName + "], progress = [" + progress + "], times = [" + completeTime + "]");
        SylaTecSDK.logQuestCompleted(questID, questType, questId, questName, progress, completeTime);
    }

    /**
     * Adds duration as a seventh argument to the six-argument form; callers pick the overload by
     * the number of arguments.
     */
    public static void logQuestCompleted(int questID, String questType, String questId, String questName, int progress, int completeTime, int duration) {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logQuestCompleted() called with: questIndex = [" + questID + "], questType = ["
                + questType + "], questId = [" + questId + "], questName = [" + questName + "], progress = [" + progress + "], times = [" + completeTime + "], completeDuration = [" + duration + "]");
        SylaTecSDK.logQuestCompleted(questID, questType, questId, questName, progress, completeTime, duration);
    }

    /**
     * 记录广告是否就绪
     *
     * @param trigger 广告检测点
     * @param advType 广告类型
     */
    public static void logAdvReady(String trigger, String advType, int isReady) {
        // isReady is an int, not a boolean, and is forwarded unchanged; no range is enforced here.
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logAdvReady() called with: trigger = [" + trigger + "], advType = [" + advType + "], isReady = [" + isReady + "]");
        SylaTecSDK.logAdvReady(trigger, advType, isReady);
    }

    /**
     * 广告请求
     *
     * @param trigger 广告检测点
     * @param advType 广告类型
     */
    public static void logAdvOpen(String trigger, String advType) {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logAdvOpen() called with: trigger = [" + trigger + "], advType = [" + advType + "]");
        SylaTecSDK.logAdvOpen(trigger, advType);
    }

    /**
     * 广告展示
     *
     * @param trigger 广告检测点
     * @param advType 广告类型
     */
    public static void logAdvContentShow(String trigger, String advType) {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logAdvContentShow() called with: trigger = [" + trigger + "], advType = [" + advType + "]");
        SylaTecSDK.logAdvContentShow(trigger, advType);
    }

    /**
     * 广告点击
     *
     * @param trigger 广告检测点
     * @param advType 广告类型
     */
    public static void logAdvContentClick(String trigger, String advType) {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logAdvContentClick() called with: trigger = [" + trigger + "], advType = [" + advType + "]");
        SylaTecSDK.logAdvContentClick(trigger, advType);
    }

    /**
     * 奖励发放
     *
     * @param trigger 广告检测点
     */
    public static void logAdvRewarded(String trigger) {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logAdvRewarded() called with: trigger = [" + trigger + "]");
        // Only the trigger is sent; unlike the other ad events, no advType is recorded.
        SylaTecSDK.logAdvRewarded(trigger);
    }

    /**
     * 广告关闭
     *
     * @param trigger 广告检测点
     * @param advType 广告类型
     */
    public static void logAdvClose(String trigger, String advType) {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logAdvClose() called with: trigger = [" + trigger + "], advType = [" + advType + "]");
        SylaTecSDK.logAdvClose(trigger, advType);
    }

    /**
     * 记录GDPR授权页面展示
     */
    public static void logGdprPageShow() {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logGdprPageShow() called");
        SylaTecSDK.logGdprPageShow();
    }

    /**
     * 记录GDPR同意授权
     */
    public static void logGdprAgree() {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logGdprAgree() called");
        SylaTecSDK.logGdprAgree();
    }

    /**
     * 记录GDPR拒绝授权
     */
    public static void logGdprDisagree() {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logGdprDisagree() called");
        SylaTecSDK.logGdprDisagree();
    }

    /**
     * 记录自定义事件
     *
     * @param customEventName       自定义事件名
     * @param customEventParameters 自定义事件参数
     */
    public static void logCustomEvent(String customEventName, String customEventParameters) {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logCustomEvent() called with: name = [" + customEventName + "], customParamsJson = [" + customEventParameters + "]");
        // customEventParameters is forwarded as a raw string; unlike the JSON parameters of
        // logByFlurry and logEvent, it is not parsed here.
        SylaTecSDK.logCustomEvent(customEventName, customEventParameters);
    }


    public static String getCloudAttributeValue(String attribute, String defaultValue) {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "getCloudAttributeValue() called with: attribute = [" + attribute + "], defaultValue = [" + defaultValue + "]");
        // defaultValue is forwarded unchanged; this wrapper adds no fallback of its own.
        return SylaTecSDK.getCloudAttributeValue(attribute, defaultValue);
    }

    /**
     * 返回云端文件中 key 为 fileName 的内容
     *
     * @param fileName 键值
     * @return 返回值
     */
    public static String getCloudFileContent(String fileName) {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "getCloudFileContent() called with: fileName = [" + fileName + "]");
        return SylaTecSDK.getCloudFileContent(fileName);
    }

    /**
     * Shares text.
     */
    public static void shareText(@NonNull String shareDialogTitle, @Nullable String subject, @Nullable String text) {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "shareText() called with: shareDialogTitle = [" + shareDialogTitle + "], title = [" + subject + "], content = [" + text + "]");
        // The @NonNull and @Nullable marks are lint hints only; nothing here checks them before
        // delegating.
        SylaTecSDK.shareText(shareDialogTitle, subject, text);
    }

    /**
     * 通过Flurry来打日志
     */
    public static void logByFlurryNoParams(String eventName) {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logByFlurryNoParams() called with: eventName = [" + eventName + "]");
        // Uses the single-argument SDK overload; logByFlurry below also sends a parameter map.
        SylaTecSDK.logByFlurry(eventName);
    }

    public static void logByFlurry(String eventName, String paramsAsJson) {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logByFlurry() called with: eventName = [" + eventName + "], paramsAsJson = [" + paramsAsJson + "]");
        // The map is created before parsing, so a parse failure still leaves a map (possibly
        // partial) to send.
        HashMap<String, String> mapper = new HashMap<>();
        try {
            // Expects a JSON array of objects, each with "key" and "value". A malformed string, a
            // non-object element or a missing field throws JSONException and stops the loop at
            // that element.
            JSONArray arr = new JSONArray(paramsAsJson);
            final int $ = arr.length();
            for (int i = 0; i < $; i++) {
                JSONObject jo = arr.getJSONObject(i);
                // A repeated key overwrites the earlier value, so the last occurrence wins.
                // Example: for [{"key":"a","value":"1"},{"key":"b"}], the loop puts a=1, then the
                // second element throws on its missing value.
                mapper.put(jo.getString("key"), jo.getString("value"));
            }
        } catch (JSONException e) {
            // The failure is logged whatever appDebuggable says, and the method carries on. In the
            // example above, Flurry still receives {a=1}; for "[]" it receives an empty map.
            Log.e(TAG, "logByFlurry: ", e);
        }
        SylaTecSDK.logByFlurry(eventName, mapper);
    }


    /**
     * 将 [{"key": ..., "value": ...}] 形式的 JSON 转为 Bundle
     */
    public static Bundle convertJson2Bundle(String paramsAsJson) {
        // The Bundle is created before parsing, so malformed input yields an empty or partial
        // Bundle rather than null.
        Bundle params = new Bundle();

        try {
            JSONArray arr = new JSONArray(paramsAsJson);
            // $ caches the element count for the loop bound.
            final int $ = arr.length();
            for (int i = 0; i < $; i++) {
                JSONObject jo = arr.getJSONObject(i);
                String key = jo.getString("key");
                // get returns the parsed JSON value as it is, so its runtime class picks the
                // branch below.
                Object value = jo.get("value");
                // A JSON null value arrives as JSONObject.NULL and is skipped.
                Class<?> cls = value.getClass();

                if (value == JSONObject.NULL) {
                    continue;
                } else if (cls == String.class) {
                    params.putString(key, (String) value);
                } else if (cls == Integer.class) {
                    // Android's org.json parses whole numbers that fit in an int as Integer and
                    // larger ones as Long. For example, 7 goes through putInt and 5000000000
                    // through putLong.
                    params.putInt(key, (Integer) value);
                } else if (cls == Long.class) {
                    params.putLong(key, (Long) value);
                } else if (cls == Float.class || cls == Double.class) {
                    // Decimals narrow to float, so 0.1 is stored as roughly 0.1f, and doubles
                    // beyond float range become infinity.
                    params.putFloat(key, ((Number) value).floatValue());
                } else if (cls == Boolean.class) {
                    params.putBoolean(key, (Boolean) value);
                } else {
                    // Nested objects and arrays reach this branch. The IllegalArgumentException is
                    // not a JSONException, so it escapes the catch below and propagates out of
                    // logEvent, logClick and logByFacebook to their callers.
                    throw new IllegalArgumentException("Not support value type, " + key + ", " + value);
                }
            }
        } catch (JSONException e) {
            // A JSONException ends parsing at the failing element; the pairs already put stay in
            // the returned Bundle.
            Log.e(TAG, "convertJson2Bundle: ", e);
        }

        return params;
    }


    /**
     * 记录事件日志
     *
     * @param paramsAsJson like [{"key": ..., "value": ...}, ]
     */
    public static void logEvent(int eventName, String paramsAsJson) {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logEvent() called with: eventName = [" + eventName + "], paramsAsJson = [" + paramsAsJson + "]");
        // eventName is an int id, not a string; the JSON parameters go through convertJson2Bundle
        // before delegating.
        SylaTecSDK.logEvent(eventName, convertJson2Bundle(paramsAsJson));
    }


    public static void logClickNoParams(String name) {
        // Both click variants log under the name logClick(), so the debug line does not show which
        // one ran.
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logClick() called with: name = [" + name + "]");
        SylaTecSDK.logClick(name);
    }

    public static void logClick(String name, String paramsAsJson) {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logClick() called with: name = [" + name + "], paramsAsJson = [" + paramsAsJson + "]");
        SylaTecSDK.logClick(name, convertJson2Bundle(paramsAsJson));
    }


    public static void logByFacebook(String eventName, String paramsAsJson) {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logByFacebook() called with: eventName = [" + eventName + "], paramsAsJson = [" + paramsAsJson + "]");
        // Uses the same Bundle conversion as logEvent, so a nested object or array value throws
        // from here too.
        SylaTecSDK.logByFacebook(eventName, convertJson2Bundle(paramsAsJson));
    }


    public static void logByAdjust(String eventToken) {
        if (SylaTecInitProvider.appDebuggable) Log.d(TAG, "logByAdjust() called with: eventToken = [" + eventToken + "]");
        SylaTecSDK.logByAdjust(eventToken);
    }

    /**
     * getChannelID and the logCore and logDebug wrappers below write no debug log, even when
     * appDebuggable is set.
     */
    public static String getChannelID() {
        return SylaTecSDK.getChannelID();
    }

    public static void logCoreClick(String coreName) {
        SylaTecSDK.logCoreClick(coreName);
    }

    public static void logCoreOperation(String coreName, String coreParas) {
        // coreParas is passed as a raw string, not parsed like the JSON parameters above.
        SylaTecSDK.logCoreOperation(coreName, coreParas);
    }

    public static void logCoreShow(String coreName) {
        SylaTecSDK.logCoreShow(coreName);
    }

    public static void logDebug(String tag, String action, String category, String label, String message) {
        // Arguments pass through in the order tag, action, category, label, message.
        SylaTecSDK.logDebug(tag, action, category, label, message);
    }
}
