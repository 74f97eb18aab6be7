/*
 * Persists one UpdateInfo per package in a SharedPref file named after the package, using short
 * keys, and reads it back with defaults for anything missing. save also stores an MD5 signature of
 * the content fields and the save time. getSignature, getVersionCode and getFlags read single
 * values without building a whole UpdateInfo. The same file holds an install time, and clear
 * targets a package's whole file.
 */
package com.miralor.update;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.bridevo.sharedpref.SharedPref;
import org.obvabex.common.utils.HashUtil;
import org.obvabex.common.utils.Hex;

@SuppressLint("LongLogTag")
public class UpdateInfoStore {

    /**
     * For example, package "a.b" maps to file "a.b_vq". NeptuneDownloader reads the "id" key from
     * this same file.
     */
    public static String getSharedPrefName(String packageName) {
        return packageName + "_vq";
    }
    /**
     * Writes all fields in one batch. "ts" records the time of saving rather than info.timestamp,
     * and "sig" is computed from the same info.
     */
    public static void save(Context context, UpdateInfo info) {
        String sp = getSharedPrefName(info.packageName);
        Bundle data = new Bundle();
        data.putString("pkg", info.packageName);
        data.putString("vn", info.versionName);
        data.putString("action", info.action);
        data.putString("button", info.button);
        data.putString("md5", info.downloadMd5);
        data.putString("url", info.downloadUrl);
        data.putString("m", info.mergeMd5);
        data.putString("img", info.imageUrl);
        data.putString("ntf", info.notificationImageUrl);
        data.putString("style", info.style);
        data.putString("text", info.text);
        data.putString("title", info.title);
        data.putString("nti", info.notificationTitle);
        data.putString("ntx", info.notificationText);
        data.putString("lbl", info.appLabel);
        data.putString("icn", info.appIcon);
        data.putString("sig", computeSignature(info));
        data.putInt("vc", info.versionCode);
        data.putInt("size", info.downloadSize);
        data.putInt("flags", info.flags);
        data.putLong("ts", System.currentTimeMillis());

        SharedPref.syncBatchImportObject(context, sp, data);
    }

    /**
     * MD5 hex of the update's version, download and display fields.
     */
    public static String computeSignature(UpdateInfo apk) {
        // The signature leaves out packageName, mergeMd5, notificationImageUrl and downloadSize,
        // so changing only those keeps it the same. Null fields are appended as the text "null".
        StringBuilder sb = new StringBuilder();
        sb.append(apk.versionName).append(apk.versionCode)
                .append(apk.flags).append(apk.action).append(apk.button)
                .append(apk.downloadMd5).append(apk.downloadUrl)
                .append(apk.imageUrl).append(apk.style).append(apk.text)
                .append(apk.title).append(apk.notificationTitle)
                .append(apk.notificationText).append(apk.appLabel)
                .append(apk.appIcon);
        String key = sb.toString();
        // MD5 runs over the concatenated string, so changing any listed field changes the hex
        // result that getSignature later returns.
        byte[] hash = HashUtil.getHash("MD5", key.getBytes());
        return Hex.encodeHexString(hash);
    }

    public static String getSignature(Context context, String packageName) {
        String sp = getSharedPrefName(packageName);
        return SharedPref.getString(context, sp, "sig", null);
    }
    /**
     * Integer.MIN_VALUE marks a missing version, the same default load uses, so any real version
     * code compares higher.
     */
    public static int getVersionCode(Context context, String packageName) {
        return SharedPref.getInt(context, getSharedPrefName(packageName), "vc", Integer.MIN_VALUE);
    }
    public static int getFlags(Context context, String packageName) {
        return SharedPref.getInt(context, getSharedPrefName(packageName), "flags", -1);
    }

    /**
     * Install time is stored under "it" in the same file; -1 means it was never set.
     */
    public static long getInstallTime(Context context, String packageName) {
        return SharedPref.getLong(context, getSharedPrefName(packageName), "it", -1L);
    }

    public static void setInstallTime(Context context, String packageName) {
        SharedPref.setLongVal(context, getSharedPrefName(packageName), "it", System.currentTimeMillis());
    }

    public static void clear(Context context, String packageName) {
        String sp = getSharedPrefName(packageName);
        SharedPref.clear(context, sp);
    }

    /**
     * Each value is cast to the type save writes, so a key stored with another type throws
     * ClassCastException. Missing strings become "", versionCode becomes Integer.MIN_VALUE, flags
     * and downloadSize become -1, and timestamp becomes 0. An unknown package therefore yields an
     * info whose fields are all these defaults.
     */
    public static UpdateInfo load(Context context, String packageName) {
        String sp = getSharedPrefName(packageName);
        Map<String, ?> data = SharedPref.getAll(context, sp);
        // A null map is treated as empty, so every lookup falls back to its default.
        if (data == null) {
            data = new HashMap<>();
        }

        Integer vc = (Integer) data.get("vc");
        int versionCode = vc != null ? vc : Integer.MIN_VALUE;

        String vn = (String) data.get("vn");
        String versionName = (vn == null) ? "" : vn;
        Integer flags = (Integer) data.get("flags");
        int flag = (flags != null) ? flags : -1;
        String url = (String) data.get("url");
        String downloadUrl = (url == null) ? "" : url;
        String md5 = (String) data.get("md5");
        String downloadMd5 = (md5 == null) ? "" : md5;
        Integer size = (Integer) data.get("size");
        int downloadSize =(size != null) ? size : -1;
        String m = (String) data.get("m");
        String mergeMd5 = (m == null) ? "" : m;
        String title = (String) data.get("title");
        String t = (title == null) ? "" : title;
        String txt = (String) data.get("text");
        String text = (txt == null) ? "" : txt;
        String img = (String) data.get("img");
        String imageUrl = (img == null) ? "" : img;
        String b = (String) data.get("button");
        String button = (b == null) ? "" : b;
        String a = (String) data.get("action");
        String action = (a == null) ? "" : a;
        String style = (String) data.get("style");
        String s = (style == null) ? "" : style;
        String n = (String) data.get("ntf");
        String notfImg = (n == null) ? "" : n;
        String nt = (String) data.get("ntx");
        String ntxt = (nt == null) ? "" : nt;
        String nti = (String) data.get("nti");
        String ntitle = (nti == null) ? "" : nti;
        String i = (String) data.get("icn");
        String icon = (i == null) ? "" : i;
        String lb = (String) data.get("lbl");
        String appLabel = (lb == null) ? "" : lb;
        Long ts = (Long) data.get("ts");
        long timestamp = ts != null ? ts : 0;
        // Arguments follow the long constructor's order, with notfImg in the notificationImageUrl
        // slot. The constructor converts action and text again, which changes nothing for values
        // already converted.
        return new UpdateInfo(packageName, versionName, versionCode, t, flag,
                downloadMd5, mergeMd5, downloadUrl, action, imageUrl, notfImg, s, text, ntitle, ntxt,
                appLabel, icon, button, downloadSize, timestamp);
    }

}
