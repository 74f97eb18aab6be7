/*
 * Deprecated facade that forwards each call to the same-named method in GPUtil, so existing
 * callers keep working while GPUtil holds the logic. The exception is the pair writeToDisk and
 * readFromDisk, which forward to FileUtil's object save and load and have no GPUtil counterpart.
 * No state is kept here.
 */
package org.obvabex.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

/**
 * Do not use this anymore, replace with GPUtil
 *
 * @see GPUtil
 * @deprecated Use {@link GPUtil} instead
 */
@Deprecated
public class GPUtils {
    /**
     * Refers to GPUtil's constant so both classes pin intents to the same package name.
     */
    public static final String GOOGLE_PLAY_PKGNAME = GPUtil.GOOGLE_PLAY_PKGNAME;

    public static boolean goMarketWithPackageName(Context cxt, String packagename, boolean useGooglePlay, String notFoundWarn) {
        return GPUtil.goMarketWithPackageName(cxt, packagename, useGooglePlay, notFoundWarn);
    }

    public static boolean goMarketWithPackageNameCommon(Context cxt, String packagename, String notFoundWarn) {
        return GPUtil.goMarketWithPackageNameCommon(cxt, packagename, notFoundWarn);
    }

    /**
     * Hands the object to FileUtil.saveObject2File under the given name; how it is stored is
     * decided there.
     */
    public static void writeToDisk(String fileName, Object obj) {
        FileUtil.saveObject2File(fileName, obj);
    }

    /**
     * @see #writeToDisk(String, Object)
     */
    public static Object readFromDisk(String fileName) {
        // Returns whatever FileUtil.readObjectFromFile yields for the name; callers must cast to
        // the type they wrote.
        return FileUtil.readObjectFromFile(fileName);
    }


    public static boolean isMatchMarketSchema(String linkurl) {
        return GPUtil.isMatchMarketSchema(linkurl);
    }

    public static boolean goGP(Context cxt, String url, boolean needoverrideAnim, int enterAnim, int outAnim) {
        // Returns false unless GPUtil finds both the Play client and a Google account.
        return GPUtil.goGP(cxt, url, needoverrideAnim, enterAnim, outAnim);
    }

    public static boolean hasGoogleAccount(Context cxt) {
        return GPUtil.hasGoogleAccount(cxt);
    }

    public static boolean hasGoogleClient(Context cxt) {
        return GPUtil.hasGoogleClient(cxt);
    }

    public static boolean openGooglePlay(Context cxt, boolean fallback, boolean isClearTask) {
        return GPUtil.openGooglePlay(cxt, fallback, isClearTask);
    }

    public static boolean assertPackage(String linkurl, String packagename) {
        return GPUtil.assertPackage(linkurl, packagename);
    }

    public static boolean goLinkFromMarket(Context cxt, String packagename, boolean useGooglePlay) {
        // Goes through this class's own channel overload, which then delegates, so the null
        // channel reaches GPUtil and selects the plain market intent.
        return goLinkFromMarketWithChannel(cxt, packagename, useGooglePlay, null);
    }

    public static boolean goLinkFromMarketWithChannel(Context cxt, String packagename, boolean useGooglePlay, String channel) {
        return GPUtil.goLinkFromMarketWithChannel(cxt, packagename, useGooglePlay, channel);
    }

    public static void goLinkFromWebGp(Context context, String packageName) {
        GPUtil.goLinkFromWebGp(context, packageName);
    }

    public static void goLinkFromWebGp(Context context, String packageName, String toastNoAppErrorMsg) {
        GPUtil.goLinkFromWebGp(context, packageName, toastNoAppErrorMsg);
    }

    public static void goLinkFromWebGp(Context context, String packageName, int toastRes) {
        GPUtil.goLinkFromWebGp(context, packageName, toastRes);
    }

    public static void goLinkFromWebGp(Context context, Uri uri, String toastNoAppErrorMsg) {
        GPUtil.goLinkFromWebGp(context, uri, toastNoAppErrorMsg);
    }

    public static final Intent getMarketIntent(Context cxt, String pkg) {
        return GPUtil.getMarketIntent(cxt, pkg);
    }

    public static final Intent getMarketIntentWithChannel(Context cxt, String pkg, String channel) {
        return GPUtil.getMarketIntentWithChannel(cxt, pkg, channel);
    }

    public static final ComponentName getComponentNameFromResolveInfo(ResolveInfo info) {
        return GPUtil.getComponentNameFromResolveInfo(info);
    }

    /**
     * pid为100000, && install 谷歌全家桶, 认为是gp渠道
     */
    public static boolean isGooglePlayChannel(Context cxt) {
        // The target in GPUtil is marked deprecated; the result depends on the pid asset plus the
        // Play client and account checks.
        return GPUtil.isGooglePlayChannel(cxt);
    }

    public static boolean canInstallNonMarketApp(Context context) {
        // GPUtil reads the install setting from Settings.Global or Settings.Secure depending on
        // API level.
        return GPUtil.canInstallNonMarketApp(context);
    }
}
