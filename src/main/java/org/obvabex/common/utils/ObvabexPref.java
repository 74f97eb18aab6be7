/*
 * Reads and writes typed values in the "obvabex" SharedPreferences file, opened through the
 * application context in multi-process mode; the set and remove methods commit synchronously. Ints
 * and doubles are stored as strings and parsed on read, while longs are stored natively. The int
 * and long readers try the string form first and fall back to the native type when the stored
 * value has another type, returning the default when nothing parses. A few deprecated helpers keep
 * fixed keys for a referrer string and a UI version, and the client-id methods delegate to
 * RegistrationHelper.
 */
package org.obvabex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.obvabex.common.impl.RegistrationHelper;

/**
 * SharedPreferences wrapper backed by the "obvabex" preferences file.
 */
@Deprecated
public class ObvabexPref {

    public static final String CHANNEL_DIVIDER = "zzzchannelzzz=";
    public static final int INVALID_UI_VERSION = -1;

    public static SharedPreferences getPreferences(Context context) {
        Context applicationContext = context.getApplicationContext();
        Context actualContext = applicationContext != null ? applicationContext : context;
        // MODE_MULTI_PROCESS asks the platform to reload the file when another process has written
        // it.
        return actualContext.getSharedPreferences("obvabex",
                Context.MODE_MULTI_PROCESS);
    }

    public static void removeKey(Context context, String key) {
        SharedPreferences.Editor editor = ObvabexPref.getPreferences(context).edit();
        editor.remove(key);
        // commit writes synchronously on the calling thread, and its success result is ignored.
        editor.commit();
    }

    public static String getString(Context context, String key,String defaultValue) {
        SharedPreferences prefs = ObvabexPref.getPreferences(context);
        return prefs.getString(key, defaultValue);
    }

    public static void setString(Context context, String key, String values) {
        SharedPreferences.Editor editor = ObvabexPref.getPreferences(context).edit();
        editor.putString(key, values);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key,
            boolean defaultValue) {
        SharedPreferences prefs = ObvabexPref
                .getPreferences(context);
        return prefs.getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean values) {
        SharedPreferences.Editor editor = ObvabexPref
                .getPreferences(context).edit();
        editor.putBoolean(key, values);
        editor.commit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences prefs = getPreferences(context);
        int localInt = defaultValue;
        String tmpValue = null;
        try {
            // An int saved natively makes getString throw ClassCastException, which sends the read
            // down the getInt path instead.
            tmpValue = prefs.getString(key, null);
        } catch (Exception e) {
            // exception when getString, try again using getint
            try {
                return prefs.getInt(key, defaultValue);
            } catch (Exception ex) {
                return defaultValue;
            }
        }
        if (tmpValue == null) {
            return localInt;
        }
        try {
            // Example: a stored "42" returns 42, while "abc" keeps the default through the caught
            // NumberFormatException.
            localInt = Integer.valueOf(tmpValue);
        } catch (NumberFormatException e) {
        }
        return localInt;
    }

    public static void setInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        try {
            // Ints are written as strings, the form getInt tries first.
            editor.putString(key, String.valueOf(value));
        } catch (Exception e) {
            editor.putInt(key, value);
        }
        editor.commit();
    }

    public static void setLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        try {
            // Unlike setInt, longs are stored natively, so getLong normally reads them through its
            // getString failure path.
            editor.putLong(key, value);
        } catch (Exception e) {
        }
        editor.commit();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences prefs = getPreferences(context);
        String strValue = null;
        try {
            // A native long makes getString throw ClassCastException, and the catch then reads it
            // with getLong.
            strValue = prefs.getString(key, null);
        } catch (Exception e) {
            // exception when getString, try again using getLong
            return prefs.getLong(key, defaultValue);
        }

        if (strValue == null) {
            return defaultValue;
        } else {
            try {
                return Long.valueOf(strValue);
            } catch (NumberFormatException e) {
            }
        }
        return defaultValue;
    }

    public static double getDouble(Context context, String key,
            double defaultValue) {
        SharedPreferences prefs = getPreferences(context);
        // A missing key yields String.valueOf(defaultValue), which parses back to the default;
        // unparsable text also returns the default.
        String tmpValue = prefs.getString(key, String.valueOf(defaultValue));
        try {
            return Double.valueOf(tmpValue);
        } catch (final Exception e) {
            return defaultValue;
        }
    }

    public static void setDouble(Context context, String key,
            double defaultValue) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // The parameter named defaultValue is the value stored, saved in its String form, for
        // example 1.5 as "1.5".
        editor.putString(key, String.valueOf(defaultValue));
        editor.commit();
    }

    public static boolean contains(Context context, String key) {
        SharedPreferences pref = getPreferences(context);
        return pref.contains(key);
    }

    public static SharedPreferences.Editor getsharedPreferencesEditor(Context context) {

        SharedPreferences pref = getPreferences(context);
        // Returns an uncommitted editor; the caller must call commit or apply for changes to be
        // saved.
        return pref.edit();

    }

    /**
     * Save FB referrer data
     * 
     * @param mContext
     * @param who_send
     *            who sent this FB url
     */
    @Deprecated
    public static final void saveFacebookReferrerData(Context mContext,
            String who_send) {
        StringBuilder fbReferrer = new StringBuilder(64);
        // For who_send "x" the stored value is "&source_flag=fb&utm_source=x" under key fb_url;
        // getFacebookReferrerData returns "" when nothing was saved.
        fbReferrer.append("&source_flag=fb&utm_source=").append(who_send);
        setString(mContext, "fb_url",
                fbReferrer.toString());
    }

    /**
     * 
     * @param mContext
     * @return String Facebook referrer
     */
    @Deprecated
    public static final String getFacebookReferrerData(Context mContext) {
        return getString(mContext, "fb_url", "");
    }

    /**
     * Save current UI version
     * 
     * @param uiVersion
     */
    @Deprecated
    public static void saveUiVersion(Context mContext, int uiVersion) {
        // Stored through setInt, so the version is kept as a string and read back by getInt;
        // INVALID_UI_VERSION (-1) means none was saved.
        setInt(mContext, "cl_uiv", uiVersion);
    }

    /**
     * Get saved UI version
     */
    @Deprecated
    public static int getUiVersion(Context mContext) {
        return getInt(mContext, "cl_uiv", INVALID_UI_VERSION);
    }

    /**
     * Get tlv client id
     */
    public static final String getTLVClientId(Context mContext, String key) {
        // Both arguments are ignored; the id comes from RegistrationHelper.getOldClientId.
        return RegistrationHelper.getOldClientId();
    }

    /**
     * Save tlv client id
     * 
     * @param clientdId
     */
    public static final void saveTLVClientId(Context mContext,
            String clientdId) {
        // The context is unused; the id is handed straight to RegistrationHelper.
        RegistrationHelper.setTLVClientId(clientdId);
    }

    public static boolean shouldTLVRegister(Context mContext) {
        return RegistrationHelper.shouldTLVRegister();
    }

}
