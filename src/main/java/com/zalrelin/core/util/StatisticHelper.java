/*
 * Builds analytics Bundles and sends them through FantasyCore.logEvent under a few numeric event
 * ids. Keys carry a type suffix, "_s" for strings and "_b" for booleans. Most builders read the
 * stored country code, replace a null or empty one with "N/A" and upper-case it, and add the
 * old-user flag and the Europe check as "true"/"false" strings. Page-show, create and app-start
 * events share one id, click-style events share another, and country selection and debug have
 * their own ids. The string constants supply name and type values for callers.
 */
package com.zalrelin.core.util;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrelin.core.FantasyCore;
import com.zalrelin.core.FantasyHelper;

import java.util.List;
import java.util.Locale;

@SuppressLint("LongLogTag")
public class StatisticHelper {

    public static final String TAG = "Fantasy.FantasyStatistics";

    /**
     * Values written to type_s for consent-page agree and disagree clicks and for permission
     * removal.
     */
    public static final String AGREE_STR = "agree";
    public static final String DISAGREE_STR = "disagree";
    public static final String REMOVE_STR = "remove";

    public static final String DIALOG_DISMISS = "dismiss";

    public static final String FANTASY_APP_START = "fantasy_process_start";

    public static final String FANTASY_GUIDE_NEW = "fantasy_guide_new";
    public static final String FANTASY_GUIDE_OLD = "fantasy_guide_old";

    public static final String GOOGLE_AD_PAGE_NEW = "google_ad_page_new";
    public static final String GOOGLE_AD_PAGE_OLD = "google_ad_page_old";

    public static final String FANTASY_FEATURE_GUIDE = "gdpr_feature_guide_data_permit";

    public static final String BACK_IGNORE = "back_ignore";
    public static final String CANCEL = "cancel";
    public static final String CONFIRM_AND_START = "confirm_and_start";
    public static final String DIALOG_BTN_EXIT = "dialog_btn_exit";
    public static final String DIALOG_ON_BACK = "dailog_on_back";

    public static final String EXIT = "exist";
    public static final String I_KNOW_IT = "i_know_it";
    public static final String MORE_OPTIONS = "more_options";
    public static final String ON_BACK = "on_back";
    public static final String PRESS_HOME = "press_home";
    public static final String PRESS_LONG_HOME = "press_long_home";
    public static final String WANNA_USE = "wanna_use";

    public static final String DONE = "done";
    public static final String BTN_EXIT = "btn_exit";
    public static final String BTN_LEFT = "btn_left";

    /**
     * Single exit point for every event here; delivery is left to FantasyCore.
     */
    public static void logEvent(int eventId, Bundle dataBundle) {
        FantasyCore.getInstance().logEvent(eventId, dataBundle);
    }

    /**
     * Country code is stored as-is here, without the "N/A" fallback or the upper-casing the event
     * builders apply.
     */
    public static Bundle getStatus() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_agree_b", FantasyHelper.getFantasyPolicyAgree());
        bundle.putString("country_s", FantasyCore.getInstance().getStorage().getCountryCode());
        bundle.putBoolean("is_old_user_b", FantasyCore.getInstance().isOldUser());
        return bundle;
    }

    /**
     * Logged under its own id; a stored "de" becomes from_source_s "DE", and an empty code becomes
     * "N/A".
     */
    public static void logCountrySelectEvent(String name, String trigger) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", name);
        bundle.putString("trigger_s", trigger);
        String countryCode = FantasyCore.getInstance().getStorage().getCountryCode();
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "N/A";
        }
        // Locale.US keeps the upper-casing independent of the device locale, such as the Turkish
        // dotted and dotless i.
        bundle.putString("from_source_s", countryCode.toUpperCase(Locale.US));
        logEvent(67300725, bundle);
    }

    public static void logPageShowEvent(String name, String trigger) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", name);
        bundle.putString("trigger_s", trigger);
        String countryCode = FantasyCore.getInstance().getStorage().getCountryCode();
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "N/A";
        }
        bundle.putString("from_source_s", countryCode.toUpperCase(Locale.US));
        // style_s holds the old-user flag and flag_s the Europe check, both as "true" or "false".
        bundle.putString("style_s", String.valueOf(FantasyCore.getInstance().isOldUser()));
        bundle.putString("flag_s", String.valueOf(FantasyHelper.isEurope(FantasyCore.getContext())));
        logEvent(67240565, bundle);
    }

    /**
     * Trigger defaults to "none".
     */
    public static void logPageShowEvent(String name) {
        logPageShowEvent(name, "none");
    }

    /**
     * Base for the user-action events; unlike createClickBundle, it has no country code and puts
     * the Europe check in flag_s.
     */
    public static Bundle generateClickBundle(String name, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", name);
        bundle.putString("type_s", type);

        bundle.putString("style_s", String.valueOf(FantasyCore.getInstance().isOldUser()));
        bundle.putString("flag_s", String.valueOf(FantasyHelper.isEurope(FantasyCore.getContext())));
        return bundle;
    }

    public static void logUserActionEvent(String name, String type) {
        logEvent(67262581, generateClickBundle(name, type));
    }

    public static void logUserActionEvent(String name, String type, String trigger) {
        Bundle bundle = generateClickBundle(name, type);

        // The trigger goes into text_s in this overload.
        bundle.putString("text_s", trigger);

        logEvent(67262581, bundle);
    }


    public static void logUserActionEvent(String name, String type, String trigger, String id) {
        Bundle bundle = generateClickBundle(name, type);

        bundle.putString("text_s", trigger);
        bundle.putString("id_s", id);

        logEvent(67262581, bundle);
    }

    /**
     * Here the trigger goes into id_s, and from_source_s is supplied by the caller instead of
     * coming from the stored country code.
     */
    public static void logUserActionEventFromSource(String name, String type, String trigger, String from_source) {
        Bundle bundle = generateClickBundle(name, type);

        bundle.putString("id_s", trigger);
        bundle.putString("from_source_s", from_source);

        logEvent(67262581, bundle);
    }

    /**
     * Shares id 67240565 with page-show and app-start events; name_s tells them apart.
     */
    public static void logCreateEvent(String fromPage) {
        Bundle bundle = createShowBundle(fromPage);
        logEvent(67240565, bundle);
    }

    public static void logAppStartEvent(String flag, boolean isSelect) {
        Bundle bundle = createAppStartBundle(flag, isSelect);
        logEvent(67240565, bundle);
    }

    public static void logClickEvent(String fromPage, String type, String
            style, String flagInfo) {
        Bundle bundle = createClickBundle(fromPage, type, style, flagInfo);
        logEvent(67262581, bundle);
    }

    public static void logRemoveEvent(String type, String flagInfo) {
        // Removal has no page or style, so both are logged as empty strings.
        Bundle bundle = createClickBundle("", type, "", flagInfo);
        logEvent(67262581, bundle);
    }

    public static void logClickConsentPageAgreeEvent(String fromPage, String
            style, List<String> flagInfoList) {
        String flagInfo = constructFlagInfo(flagInfoList);
        logClickEvent(fromPage, AGREE_STR, style, flagInfo);
    }

    public static void logClickConsentPageDisagreeEvent(String fromPage, String
            style, List<String> flagInfoList) {
        String flagInfo = constructFlagInfo(flagInfoList);
        logClickEvent(fromPage, DISAGREE_STR, style, flagInfo);
    }

    public static void logRemovePermissionEvent(List<String> flagInfoList) {
        logRemoveEvent(REMOVE_STR, constructFlagInfo(flagInfoList));
    }

    /**
     * Joins with "_": for ["a","b","c"] the loop adds "a_b_" and the last element finishes
     * "a_b_c"; one element gives "a", and an empty list gives "" because both the loop and the
     * size check are skipped. A null list throws.
     */
    public static String constructFlagInfo(List<String> flagInfoList) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < flagInfoList.size() - 1; i++) {
            stringBuilder.append(flagInfoList.get(i));
            stringBuilder.append("_");
        }
        if (flagInfoList.size() >= 1) {
            stringBuilder.append(flagInfoList.get(flagInfoList.size() - 1));
        }
        return stringBuilder.toString();
    }

    /**
     * name_s is always FANTASY_FEATURE_GUIDE; flag_s holds the joined flags, and the Europe check
     * moves to text_s.
     */
    public static Bundle createClickBundle(String fromPage, String type, String style, String flagInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", FANTASY_FEATURE_GUIDE);
        bundle.putString("type_s", type);
        bundle.putString("from_page_s", fromPage);
        bundle.putString("style_s", style);
        bundle.putString("flag_s", flagInfo);
        bundle.putString("text_s", String.valueOf(FantasyHelper.isEurope(FantasyCore.getContext())));

        String countryCode = FantasyCore.getInstance().getStorage().getCountryCode();
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "N/A";
        }
        bundle.putString("from_source_s", countryCode.toUpperCase(Locale.US));
        return bundle;
    }

    /**
     * Show events carry no type_s, style_s or flag_s, only the page, the Europe check and the
     * normalised country code.
     */
    public static Bundle createShowBundle(String fromPage) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", FANTASY_FEATURE_GUIDE);
        bundle.putString("from_page_s", fromPage);

        String countryCode = FantasyCore.getInstance().getStorage().getCountryCode();
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "N/A";
        }

        bundle.putString("text_s", String.valueOf(FantasyHelper.isEurope(FantasyCore.getContext())));
        bundle.putString("from_source_s", countryCode.toUpperCase(Locale.US));
        return bundle;
    }

    /**
     * type_s holds isSelect as "true"/"false", and no country code is added.
     */
    public static Bundle createAppStartBundle(String flag, boolean isSelect) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", FANTASY_APP_START);
        bundle.putString("style_s", String.valueOf(FantasyCore.getInstance().isOldUser()));
        bundle.putString("text_s", String.valueOf(FantasyHelper.isEurope(FantasyCore.getContext())));
        bundle.putString("flag_s", flag);
        bundle.putString("type_s", String.valueOf(isSelect));
        return bundle;
    }

    /**
     * The code goes into flag_s as given, without the "N/A" fallback or upper-casing.
     */
    public static void logDebugEvent(String countryCode) {
        Bundle bundle = new Bundle();
        bundle.putString("flag_s", countryCode);
        logEvent(67247477, bundle);
    }

    public static String getEventNameByEventId(int eventId) {
        return "-1";
    }

}
