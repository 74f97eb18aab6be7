/*
 * Declares public string constants that name stored preference entries. All of them are static,
 * and all but PREF_KEY_LAST_FANTASY_VERSION are final, so that one alone can be reassigned at run
 * time by any caller. The class holds no logic and no instance state.
 */
package com.zalrelin.core.dao;

public class PrefContants {

    /**
     * Changing a constant's value makes every lookup through it address a different stored entry,
     * so values already saved under the old name are no longer found.
     */
    public static final String PREF_KEY_COULD_FLAG = "";
    public static final String PREF_KEY_PRIVACY_OLD_VERSION = "";
    public static final String PREF_KEY_PRIVACY_OLD_URL = "";
    public static final String PREF_KEY_PRIVACY_OLD_AGREE = "";
    public static final String PREF_KEY_MORE_OPTION_URL = "";
    public static final String PREF_KEY_MORE_OPTION_AGREE = "";
    public static final String PREF_KEY_GOOGLE_AD_AGREE = "";
    public static final String PREF_KEY_TERM_URL = "";
    public static final String PREF_KEY_TERM_VERSION = "";
    public static final String PREF_KEY_GOOGLD_AD_URL = "";
    public static final String PREF_KEY_GAD_VERSION = "";
    public static final String PREF_KEY_MOREOP_VERSION = "";
    public static final String PREF_KEY_FANTASY_VERSION = "";
    public static String PREF_KEY_LAST_FANTASY_VERSION = "";
    public static final String PREF_KEY_SELECTED_COUNTRY = "";
    public static final String PREF_KEY_ACCOUNT_VERSION = "";
    public static final String PREF_KEY_ACCOUNT_AGREE = "";
    public static final String PREF_KEY_ACCOUNT_PRIVACY_URL = "";
    public static final String PREF_KEY_RETRY_TIMES = "";
    public static final String PREF_KEY_IS_EU_FINAL = "";
    public static final String PREF_KEY_IS_CORRECTION = "";
    public static final String PREF_KEY_LAST_VERSION_CODE = "";
    /**
     * These two use an SP_KEY_ prefix instead of PREF_KEY_, but they are declared and reached the
     * same way as the rest.
     */
    public static final String SP_KEY_LAST_SHOW_PERSONALISED_AD_CONSENT_COUNT = "";
    public static final String SP_KEY_LAST_SHOW_PERSONALISED_AD_CONSENT = "";
    public static final String PREF_KEY_SHOW_SPLASH_TIMES = "";
    public static final String PREF_KEY_OLD_FANTSY_TAG = "";
    public static final String PREF_KEY_CURRENT_FANTASY_VERSION = "";
    public static final String PREF_KEY_PREACT_COUNTRY_CODE = "";
    public static final String PREF_KEY_LOCAL_COUNTRY_CODE = "";
    public static final String PREF_KEY_REGION = "";
    public static final String PREF_KEY_GUIDE_MORE_OP_URL = "";
    public static final String PREF_KEY_GUIDE_MOREOP_VERSION = "";
    public static final String PREF_KEY_GUIDE_MORE_OPTION_AGREE = "";
}
