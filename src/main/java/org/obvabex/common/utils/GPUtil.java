package org.obvabex.common.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class GPUtil {
    /**
     * Package of the Google Play client, set on intents to pin them to that app and passed to the
     * installed check.
     */
    public static final String GOOGLE_PLAY_PKGNAME = "com.android.vending";

    public static boolean goMarketWithPackageName(Context cxt, String packagename, boolean useGooglePlay, String notFoundWarn) {
        Uri uri = Uri.parse(String.format(Locale.US, "market://details?id=%s", packagename));
        Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
        boolean success = false;
        if (useGooglePlay) {
            mIntent.setPackage(GOOGLE_PLAY_PKGNAME);
            success = ContextHelper.startActivity(cxt, mIntent, true);
            if (!success) {
                // retry without restricting to the Google Play client
                mIntent = new Intent(Intent.ACTION_VIEW, uri);
            }
        }
        // Runs both when Play was not requested and when the pinned attempt failed.
        if (!success) {
            success = ContextHelper.startActivity(cxt, mIntent, true);
        }
        if (!success) {
            success = goWebGpOrToast(cxt, packagename, notFoundWarn);
        }
        return success;
    }

    public static boolean goMarketWithPackageNameCommon(Context cxt, String packagename, String notFoundWarn) {
        // Play is requested only when SimcardUtils.isInChina reports false.
        boolean useGp = !SimcardUtils.isInChina(cxt);
        return goMarketWithPackageName(cxt, packagename, useGp, notFoundWarn);
    }

    /**
     * The toast is shown only when the launch fails and the message is non-empty.
     */
    public static boolean goWebGpOrToast(Context cxt, String packagename, String toastNoAppErrorMsg) {
        Uri uri = Uri.parse(String.format(Locale.US, "http://play.google.com/store/apps/details?id=%s", packagename));
        final Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
        boolean success = ContextHelper.startActivity(cxt, mIntent, true);
        if (!success && !TextUtils.isEmpty(toastNoAppErrorMsg)) {
            Toast.makeText(cxt, toastNoAppErrorMsg, Toast.LENGTH_SHORT).show();
        }
        return success;
    }

    public static boolean isMatchMarketSchema(String linkurl) {
        if (TextUtils.isEmpty(linkurl)) {
            return false;
        }
        String scheme = linkurl.toLowerCase(Locale.US).trim();
        try {
            Uri uri = Uri.parse(scheme);
            String uriScheme = uri.getScheme();
            if ("market".equals(uriScheme)) {
                return "details".equalsIgnoreCase(uri.getAuthority());
            } else if ("http".equals(uriScheme) || "https".equals(uriScheme)) {
                return ("play.google.com".equals(uri.getHost())
                        && !TextUtils.isEmpty(uri.getQueryParameter("id")));
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True only for a non-empty code starting with "460"; null or empty give false.
     */
    public static boolean isCNMcc(String mcc) {
        return !TextUtils.isEmpty(mcc) && mcc.startsWith("460");
    }

    public static boolean isCNLang() {
        Locale locale = Locale.getDefault();
        // Compares the whole lowercased Locale.toString with "zh_cn", so "zh_CN" matches while
        // "zh", "zh_TW" or "zh_CN_#Hans" do not.
        return (locale != null && !TextUtils.isEmpty(locale.toString()) && "zh_cn".equals(locale.toString().toLowerCase(Locale.US)));
    }

    /**
     * Uses the first available signal: SIM MCC if non-empty, else network MCC, else the default
     * locale; a non-empty SIM code decides alone even if the network code differs.
     */
    public static boolean isNationSource(Context cxt, String mccFromSim, String mccFromNetwork) {
        if (!TextUtils.isEmpty(mccFromSim)) {
            return isCNMcc(mccFromSim);
        } else if (!TextUtils.isEmpty(mccFromNetwork)) {
            return isCNMcc(mccFromNetwork);
        } else {
            return isCNLang();
        }
    }

    /**
     * Launches only when both the Play client and account checks pass; otherwise, or if
     * startActivity throws, returns false without trying another handler.
     */
    public static boolean goGP(Context cxt, String url, boolean needoverrideAnim, int enterAnim, int outAnim) {
        boolean hasGP = hasGoogleClient(cxt);
        boolean hasAc = hasGoogleAccount(cxt);
        if (hasGP && hasAc) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage(GOOGLE_PLAY_PKGNAME);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cxt.startActivity(intent);
                // The transition override applies only when the context is an Activity.
                if ((cxt instanceof Activity) && needoverrideAnim) {
                    Activity act = (Activity) cxt;
                    act.overridePendingTransition(enterAnim, outAnim);
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public static boolean hasGoogleAccount(Context cxt) {
        if (null == cxt)
            return false;
        ApplicationInfo applicationInfo = cxt.getApplicationInfo();
        if (null == applicationInfo)
            return false;
        // Apps targeting API 23 or later get true without any account query; the lookup runs only
        // for older targets.
        if (applicationInfo.targetSdkVersion >= 23) {
            return true;
        }
        try {
            AccountManager am = AccountManager.get(cxt);
            Account[] ac = am.getAccountsByType("com.google");
            if (null != ac && ac.length > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // A failed account query counts as having an account.
            return true;
        }
    }

    public static boolean hasGoogleClient(Context cxt) {
        return PackageInfoUtil.isInstalled(cxt, GOOGLE_PLAY_PKGNAME);
    }

    /**
     * First tries the market-category MAIN intent pinned to the Play client, if installed; when
     * that is missing or throws and fallback is set, retries without a package so any store app
     * can answer. Returns true when either launch did not throw.
     */
    public static boolean openGooglePlay(Context cxt, boolean fallback, boolean isClearTask) {
        boolean error = true;
        if (hasGoogleClient(cxt)) {
            try {
                Intent it2 = new Intent(Intent.ACTION_MAIN);
                it2.addCategory(Intent.CATEGORY_APP_MARKET);
                it2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (isClearTask) {
                    // NO_HISTORY keeps the store activity out of the back stack once the user
                    // leaves it.
                    it2.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                }
                it2.setPackage(GOOGLE_PLAY_PKGNAME);
                cxt.startActivity(it2);
                error = false;
            } catch (Exception e1) {
                error = true;
            }
        } else {
            error = true;
        }
        // fallback
        if (fallback && error) {
            try {
                Intent it = new Intent(Intent.ACTION_MAIN);
                it.addCategory(Intent.CATEGORY_APP_MARKET);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cxt.startActivity(it);
                error = false;
            } catch (Exception e2) {
            }
        }
        return !error;
    }

    /**
     * Same link shapes as isMatchMarketSchema, but the id must equal packagename exactly and
     * nothing is lowercased, so scheme and host must already be lowercase. A null packagename
     * throws inside the try and yields false.
     */
    public static boolean assertPackage(String linkurl, String packagename) {
        if (TextUtils.isEmpty(linkurl)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(linkurl);
            String uriScheme = uri.getScheme();
            if ("market".equals(uriScheme)) {
                if ("details".equalsIgnoreCase(uri.getAuthority())) {
                    return packagename.equals(uri.getQueryParameter("id"));
                } else {
                    return false;
                }
            } else if ("http".equals(uriScheme) || "https".equals(uriScheme)) {
                return ("play.google.com".equals(uri.getHost())
                        && packagename.equals(uri.getQueryParameter("id")));
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean goLinkFromMarket(Context cxt, String packagename, boolean useGooglePlay) {
        return goLinkFromMarketWithChannel(cxt, packagename, useGooglePlay, null);
    }

    /**
     * With useGooglePlay the intent is built only if the Play client is installed; if not, no
     * launch is tried and the result is false, with no fallback to other stores. An empty or null
     * channel selects the plain details intent.
     */
    public static boolean goLinkFromMarketWithChannel(Context cxt, String packagename, boolean useGooglePlay, String channel) {
        boolean success = false;
        Intent it = null;
        if (useGooglePlay) {
            if (PackageInfoUtil.isInstalled(cxt, GOOGLE_PLAY_PKGNAME)) {
                if (TextUtils.isEmpty(channel)) {
                    it = getMarketIntent(cxt, packagename);
                } else {
                    it = getMarketIntentWithChannel(cxt, packagename, channel);
                }
                it.setPackage(GOOGLE_PLAY_PKGNAME);
            }
        } else {
            if (TextUtils.isEmpty(channel)) {
                it = getMarketIntent(cxt, packagename);
            } else {
                it = getMarketIntentWithChannel(cxt, packagename, channel);
            }
        }
        if (it != null) {
            try {
                cxt.startActivity(it);
                success = true;
            } catch (Exception e) {
                success = false;
            }
        }
        return success;
    }

    public static void goLinkFromWebGp(Context context, String packageName) {
        Uri uri = Uri.parse(String.format(Locale.US, "http://play.google.com/store/apps/details?id=%s", packageName));
        GPUtil.goLinkFromWebGp(context, uri, null);
    }

    public static void goLinkFromWebGp(Context context, String packageName, String toastNoAppErrorMsg) {
        Uri uri = Uri.parse(String.format(Locale.US, "http://play.google.com/store/apps/details?id=%s", packageName));
        GPUtil.goLinkFromWebGp(context, uri, toastNoAppErrorMsg);
    }

    /**
     * getString throws for an unknown resource id before any launch is tried.
     */
    public static void goLinkFromWebGp(Context context, String packageName, int toastRes) {
        String toastNoAppErrorMsg = context.getResources().getString(toastRes);
        Uri uri = Uri.parse(String.format(Locale.US, "http://play.google.com/store/apps/details?id=%s", packageName));
        GPUtil.goLinkFromWebGp(context, uri, toastNoAppErrorMsg);
    }

    /**
     * Unlike goWebGpOrToast, this adds NEW_TASK, catches the launch failure itself and returns
     * nothing.
     */
    public static void goLinkFromWebGp(Context context, Uri uri, String toastNoAppErrorMsg) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            if (!TextUtils.isEmpty(toastNoAppErrorMsg)) {
                Toast.makeText(context, toastNoAppErrorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * cxt is not read; NEW_TASK lets a non-Activity context start the intent.
     */
    public static final Intent getMarketIntent(Context cxt, String pkg) {
        String url = String.format(Locale.US, "market://details?id=%s", pkg);
        Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return mIntent;
    }

    public static final Intent getMarketIntentWithChannel(Context cxt, String pkg, String channel) {
        String url = String.format(Locale.US, "market://details?id=%s", pkg) + "&referrer=id%3D" + channel;
        Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return mIntent;
    }

    public static final ComponentName getComponentNameFromResolveInfo(ResolveInfo info) {
        // Prefers the activity entry and reads serviceInfo only when activityInfo is null.
        ActivityInfo activityInfo = info.activityInfo;
        if (activityInfo != null) {
            return new ComponentName(activityInfo.packageName, info.activityInfo.name);
        } else {
            return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
    }

    /**
     * pid为100000, && install 谷歌全家桶, 认为是gp渠道
     */
    @Deprecated
    public static boolean isGooglePlayChannel(Context cxt) {
        BufferedReader br = null;
        try {
            // Only the first line of the "pid" asset is read; a missing asset or read error
            // returns false, and the finally block closes the reader on every path.
            br = new BufferedReader(new InputStreamReader(cxt.getAssets().open("pid")));
            String pid = br.readLine();
            if (TextUtils.isEmpty(pid)) {
                return false;
            }
            if ("100000".equals(pid.trim())) {
                // A trimmed match still needs both the Play client and account checks.
                return (hasGoogleClient(cxt) && hasGoogleAccount(cxt));
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public static boolean canInstallNonMarketApp(Context context) {
        int enabled = -1;
        try {
            // API 17 through 20 read the Global setting; all older and newer versions read the
            // Secure one.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
                enabled = Settings.Global.getInt(
                        context.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS);
            } else {
                enabled = Settings.Secure.getInt(
                        context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS);
            }
        } catch (Exception e) {
        }
        // enabled stays -1 if the lookup throws, so an unreadable setting reports false; only a
        // stored 1 gives true.
        return (enabled == 1) ? true : false;
    }

}
