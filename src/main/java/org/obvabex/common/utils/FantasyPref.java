/*
 * A string preference store that goes through a ContentProvider whose authority is built from the
 * host package name. This lets processes share one store. It falls back to the local
 * SharedPreferences file "pref_fantasy" when PROVIDER_PROCESS is set or when a provider call
 * throws. The typed getters and setters convert values to and from strings through getString and
 * setString. Reads put the key and the default into the query URI's path. The sentinel
 * "fantasy_null" stands in for an empty default and is mapped back to the caller's default.
 */
package org.obvabex.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

public class FantasyPref {

    public static final String PREF_KEY_PERSONALIZED_AD = "";
    public static final String PREF_KEY_PERSONALIZED_CONTENT = "p_k_per_cont";

    public static final String PREF_KEY_FANTASY_AGREE = "";
    public static final String PREF_KEY_FANTASY_NONEU_AGREE = "";
    public static final String PREF_KEY_GOOGLE_FAMILY_POLICY_AGE = "";

    public static final String PREF_STRING_QUERY = "pref_string";
    public static final String PREF_STRING_INSERT = "pref_string_insert";
    public static final String INSERT_OR_UPDATE = "insert";
    public static final String DELETE = "delete";
    public static final String QUERY = "query";
    public static final String QUERY_UPLOAD = "query_upload";
    /**
     * When true, preferences are read and written locally instead of through the provider.
     */
    public static boolean PROVIDER_PROCESS = false;
    /**
     * Written by hasFantasyProvider; a probe that throws leaves it 0, so the next call probes
     * again.
     */
    public static int providerState = 0; // 0: unknown, 1: yes, 2: no

    public static String getString(Context context, String key, String defValue) {
        // An empty or null default would leave an empty path segment, so the sentinel is sent
        // instead.
        String value = TextUtils.isEmpty(defValue) ? "fantasy_null" : defValue;
        if (PROVIDER_PROCESS) {
            // The local read receives the caller's defValue, not the sentinel.
            return SharePrefLocal.getString(context, key, defValue);
        }

        String retVal = "";
        // Key and default go into the path unencoded, so a '/' in either changes the segments the
        // provider sees.
        Uri uri = Uri.parse(getFantasyUri(context, PREF_STRING_QUERY) + "/" + key + "/" + value);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String tmp = cursor.getString(cursor.getColumnIndex("value"));
                retVal = "fantasy_null".equals(tmp) ? defValue : tmp;
            } else {
                // No row or a null cursor gives the caller's default without consulting the local
                // file.
                retVal = defValue;
            }
        } catch (Exception e) {
            // Any provider exception falls back to the local file.
            retVal = SharePrefLocal.getString(context, key, defValue);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return retVal;
    }

    public static void setString(Context context, String key, String value) {
        if (PROVIDER_PROCESS) {
            SharePrefLocal.setString(context, key, value);
            return;
        }

        try {
            Uri uri = Uri.parse(getFantasyUri(context, PREF_STRING_INSERT));
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            context.getContentResolver().insert(uri, values);
        } catch (Exception e) {
            // A failed provider insert writes locally, so the value may live only in this
            // process's file.
            SharePrefLocal.setString(context, key, value);
        }
    }

    public static long getLong(Context context, String key, long defValue) {
        String strValue = getString(context, key, String.valueOf(defValue));
        long value;
        try {
            // A stored value that is not a number gives defValue.
            value = Long.parseLong(strValue);
        } catch (Exception e) {
            value = defValue;
        }
        return value;
    }

    public static void setLong(Context context, String key, long lValue) {
        setString(context, key, String.valueOf(lValue));
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        String strValue =  getString(context, key, String.valueOf(defValue));
        boolean value = false;
        try {
            // Boolean.valueOf never throws; any stored text other than "true" (ignoring case)
            // gives false, even when defValue is true.
            value = Boolean.valueOf(strValue);
        } catch (Exception e) {
            // nothing
        }
        return value;
    }

    public static void setBoolean(Context context, String key, boolean blValue) {
        setString(context, key, String.valueOf(blValue));
    }

    public static int getInt(Context context, String key, int defValue) {
        String strValue = getString(context, key, String.valueOf(defValue));
        int value = 0;
        try {
            // A stored value that is not an int gives 0, not defValue.
            value = Integer.valueOf(strValue);
        } catch (Exception e) {
            // nothing
        }
        return value;
    }

    public static void setInt(Context context, String key, int iValue) {
        setString(context, key, String.valueOf(iValue));
    }

    public static boolean hasKey(Context context, String key) {
        // A key stored with an empty value is reported as absent.
        String value = getString(context, key, "");
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return true;
    }

    public static boolean hasFantasyProvider(Context context) {
        if (providerState == 0) {
            Uri uri = Uri.parse(getFantasyUri(context, PREF_STRING_QUERY) + "");
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                // A non-null cursor means the authority resolved (1); a null cursor means it did
                // not (2).
                providerState = (cursor != null) ? 1 : 2;
            } catch (Exception e) {
                // do nothing
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return providerState == 1;
    }


    /**
     * Local shared preference implementation.
     */
    public static class SharePrefLocal {

        public static SharedPreferences getSharedPrefs(Context context) {
            Context appCtx = context.getApplicationContext();
            if (appCtx != null)
                context = appCtx;
            // The application context avoids holding a shorter-lived context; MODE_MULTI_PROCESS
            // makes other processes reload the file on access.
            return context.getSharedPreferences("pref_fantasy", Context.MODE_MULTI_PROCESS);
        }

        public static void setString(Context context, String key, String value) {
            // commit writes synchronously on the calling thread.
            getSharedPrefs(context).edit().putString(key, value).commit();
        }

        public static boolean contains(Context context, String key) {
            return getSharedPrefs(context).contains(key);
        }

        public static String getString(Context context, String key, String defValue) {
            return getSharedPrefs(context).getString(key, defValue);
        }

        public static boolean getBoolean(Context context, String key, boolean defValue) {
            String strValue =  getString(context, key, String.valueOf(defValue));
            boolean value = false;
            try {
                value = Boolean.valueOf(strValue);
            } catch (Exception e) {
                // nothing
            }
            return value;
        }

        public static void setBoolean(Context context, String key, boolean blValue) {
            setString(context, key, String.valueOf(blValue));
        }

        public static void batchCommit(Context context, Map<String, String> map) {
            // Uses the given context and mode 0 directly, unlike getSharedPrefs. Null or empty
            // values are skipped, and all entries are written in one commit.
            SharedPreferences p = context.getSharedPreferences("pref_fantasy", 0);
            SharedPreferences.Editor edit = p.edit();
            for (String key : map.keySet()) {
                if (!TextUtils.isEmpty(map.get(key))) {
                    edit.putString(key, map.get(key));
                }
            }
            edit.commit();
        }
    }

    public static final String getAuthority(Context mContext) {
        // The authority includes the host package name, so each app talks to its own provider.
        return "com.zalrelin.provider_" + mContext.getPackageName();
    }

    public static final String getFantasyUri(Context mContext, String method) {
        // The trailing slash means appended paths start with a doubled slash, as in getString's
        // query.
        return "content://" + getAuthority(mContext) + "/" + method + "/";
    }

}
