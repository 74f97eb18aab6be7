/*
 * Answers package-manager queries about this app and other packages, reads running or recent
 * tasks, and launches APK install and app-details screens. Details about the own package are held
 * in public static fields that act as a process-wide cache, with 0 or -1 for unread numbers and
 * null for unread strings. The getSelf* getters and getPackageSignature(Context) fill these fields
 * on first use through cachePackageInfo. cachePackageInfo refreshes the version and time fields
 * synchronously. At most once per twenty-minute window, it starts a background thread that
 * computes any missing signature hash or APK file MD5. Lookups on other packages swallow
 * exceptions and return -1, 0, false or null.
 */
package org.obvabex.common.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unused")
public class PackageInfoUtil {
    /**
     * Cached own-package version code; 0 means not yet read, and it stays 0 if cachePackageInfo
     * fails.
     */
    public static int selfVersionCode = 0;
    /**
     * Own-package install and update times in milliseconds; -1 marks them as not yet read, which
     * the getters test with >= 0.
     */
    public static long selfFirstInstallTime = -1;
    public static long selfLastUpdateTime = -1;
    /**
     * Hex MD5 of the own signatures and of the own APK file; each is null until computed, either
     * synchronously by the getters or by cachePackageInfo's background thread.
     */
    public static String packageSignature = null;
    public static String apkMD5 = null;
    public static String installerPackageName = null;
    /**
     * Own target SDK level, cached by getSelfTargetSdkVersion; -1 means not yet read.
     */
    public static int targetSdkVersion = -1;
    /**
     * Wall-clock time at which the last background hashing was scheduled, used to throttle
     * cachePackageInfo.
     */
    public static long lastCheckTime = 0;

    public static String getPackageSignature2() {
        return packageSignature;
    }

    /**
     * Returns the value it stores so a caller can assign and use it in one expression.
     */
    public static String setPackageSignature(final String packageSignature) {
        PackageInfoUtil.packageSignature = packageSignature;
        return packageSignature;
    }

    public static String getApkMD5() {
        return apkMD5;
    }

    public static String setApkMD5(String apkMD5) {
        PackageInfoUtil.apkMD5 = apkMD5;
        return apkMD5;
    }

    /**
     * Fills the version and time fields from pInfo, or from a fresh flags-0 lookup of the own
     * package when pInfo is null. Synchronized so concurrent callers run the refresh and the
     * throttle check one at a time. Any exception, including a failed lookup, leaves the fields as
     * they were.
     */
    public static synchronized void cachePackageInfo(final Context context, PackageInfo pInfo) {
        try {
            if (pInfo == null)
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            selfVersionCode = pInfo.versionCode;
            selfFirstInstallTime = pInfo.firstInstallTime;
            selfLastUpdateTime = pInfo.lastUpdateTime;

            // Hashing is only scheduled while at least one of the two hashes is still missing.
            if (getApkMD5() == null || getPackageSignature2() == null) {
                long now = System.currentTimeMillis();
                long passedTime = now - lastCheckTime;
                // Throttles hashing: lastCheckTime 0 lets the first call pass; a call ten minutes
                // later (600000 ms) is skipped until 1200000 ms have passed. A negative gap after
                // a clock change also passes.
                if (passedTime >= 20 * 60 * 1000 || passedTime < 0) {//>= 20 分钟 或 < 0
                    lastCheckTime = System.currentTimeMillis();
                    // Final copy so the anonymous Runnable can capture the package info.
                    final PackageInfo pkgInfo = pInfo;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Hashing a whole APK is slow, so it runs off the caller's thread at
                            // background priority.
                            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                            if (pkgInfo == null) return;
                            // Each hash is checked again inside the thread, since a getter may
                            // have filled it after scheduling. The signature hash needs pkgInfo to
                            // carry signatures, which a flags-0 lookup does not request.
                            if (getPackageSignature2() == null) {
                                if (pkgInfo.signatures != null) {
                                    setPackageSignature(getSigHash(pkgInfo.signatures));
                                }
                            }
                            if (getApkMD5() == null) {
                                if (pkgInfo.applicationInfo != null) {
                                    // publicSourceDir is the APK path readable by other apps; the
                                    // whole file is hashed with MD5.
                                    File path = new File(pkgInfo.applicationInfo.publicSourceDir);
                                    setApkMD5(Hex.encodeHexString(HashUtil.getFileHash("MD5", path)));
                                }
                            }
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the cached code, reading it through cachePackageInfo while it is still 0.
     */
    public static int getSelfVersionCode(Context context) {
        if (selfVersionCode > 0) return selfVersionCode;
        cachePackageInfo(context, null);
        return selfVersionCode;
    }

    public static long getSelfFirstInstallTime(Context context) {
        // Zero is a valid cached time, so only the -1 sentinel triggers a refresh.
        if (selfFirstInstallTime >= 0) return selfFirstInstallTime;
        cachePackageInfo(context, null);
        return selfFirstInstallTime;
    }

    public static long getSelfLastUpdateTime(Context context) {
        if (selfLastUpdateTime >= 0) return selfLastUpdateTime;
        cachePackageInfo(context, null);
        return selfLastUpdateTime;
    }

    /**
     * A null answer from the package manager is not cached, so the lookup repeats on the next
     * call.
     */
    public static String getSelfInstallerPackageName(Context context) {
        if (installerPackageName == null) {
            installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        }
        return installerPackageName;
    }

    /**
     * Computes the MD5 synchronously on the caller's thread when missing, then passes the same
     * info to cachePackageInfo to refresh the version and time fields. Any failure leaves apkMD5
     * null.
     */
    public static String getSelfApkMD5(Context context) {
        if (apkMD5 == null) {
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                if (pInfo != null) {
                    PackageInfoUtil.apkMD5 = Hex.encodeHexString(HashUtil.getFileHash("MD5", new File(pInfo.applicationInfo.publicSourceDir)));
                    cachePackageInfo(context, pInfo);
                }
            } catch (Exception e) {
            }
        }
        return apkMD5;
    }

    /**
     * Looks up the own package with GET_SIGNATURES so that signatures are filled, then hashes
     * them. It hands the info to cachePackageInfo, whose background thread can then fill the APK
     * MD5 if that is missing.
     */
    public static String getPackageSignature(Context context) {

        if (packageSignature == null) {
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                if (pInfo != null && pInfo.signatures != null) {
                    packageSignature = getSigHash(pInfo.signatures);
                    cachePackageInfo(context, pInfo);
                }
            } catch (Exception e) {
            }
        }
        return packageSignature;
    }

    /**
     * Any lookup failure, such as an unknown package, counts as not installed.
     */
    public static boolean isInstalled(Context context, String pkg) {
        PackageManager pManager = context.getPackageManager();
        if (pManager == null) {
            return false;
        }
        PackageInfo pInfo = null;
        try {
            pInfo = pManager.getPackageInfo(pkg, 0);
        } catch (Exception e) {
        }
        return (pInfo != null);
    }

    /**
     * Reads ApplicationInfo.enabled; false when the package cannot be found.
     */
    public static boolean isEnabled(Context context, String pkg) {
        PackageManager pManager = context.getPackageManager();
        try {
            return pManager.getApplicationInfo(pkg, 0).enabled;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 获取应用程序版本编号
     *
     * @param context context
     * @param pkg     包名
     * @return 版本编号
     */
    public static int getVersionCode(Context context, String pkg) {
        PackageManager pManager = context.getPackageManager();
        PackageInfo pInfo;
        try {
            pInfo = pManager.getPackageInfo(pkg, 0);
            return pInfo.versionCode;
        } catch (Exception e) {
        }

        // -1 signals that the package lookup failed.
        return -1;
    }

    public static long getPackageFirstInstallTime(Context context, String pkg) {
        return getPackageFirstInstallTime(context.getPackageManager(), pkg);
    }

    @Nullable
    public static PackageInfo getPackageInfo(Context context, String pkg) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = packageManager.getPackageInfo(pkg, 0);
        } catch (Exception e) {
        }
        return pInfo;
    }

    /**
     * Returns the first install time in milliseconds, or -1 when the lookup fails.
     */
    public static long getPackageFirstInstallTime(PackageManager pManager, String pkg) {
        PackageInfo pInfo;
        try {
            pInfo = pManager.getPackageInfo(pkg, 0);
            return pInfo.firstInstallTime;
        } catch (Exception e) {
        }

        return -1;
    }

    /**
     * 获取应用程序更新时间
     *
     * @param context context
     * @param pkg     包名
     */
    public static long getPackageUpdateTime(Context context, String pkg) {
        PackageManager pManager = context.getPackageManager();
        PackageInfo pInfo;
        try {
            pInfo = pManager.getPackageInfo(pkg, 0);
            return pInfo.lastUpdateTime;
        } catch (Exception e) {
        }

        // -1 signals that the package lookup failed.
        return -1;
    }

    /**
     * Same MD5 signature hash as for the own package, but uncached; null when the package is
     * missing or has no signatures.
     */
    public static String getPackageSignature(Context context, String pkg) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo pInfo;
        try {
            pInfo = packageManager.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);

            if (pInfo.signatures != null) {
                return getSigHash(pInfo.signatures);
            }

        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Feeds every signature's bytes into one MD5 digest in array order, so a multi-signer package
     * yields a single hash and reordering changes the result. Returns null if hashing throws,
     * including on a null array.
     */
    public static String getSigHash(Signature[] paramArrayOfSignature) {
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");

            for (Signature aParamArrayOfSignature : paramArrayOfSignature) {
                messagedigest.update(aParamArrayOfSignature.toByteArray());
            }
            return Hex.encodeHexString(messagedigest.digest());
        } catch (Exception localNoSuchAlgorithmException) {
        }

        return null;
    }


    public static boolean isPackageSystem(Context context, String pkgName) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            // Example: flags with the FLAG_SYSTEM bit set give (flags & mask) == mask, so the
            // result is true.
            int flags = packageManager.getApplicationInfo(pkgName, 0).flags;
            int mask = ApplicationInfo.FLAG_SYSTEM;
            return ((flags & mask) == mask);
        } catch (Exception e) {
            // fail safe, treat as system app.
            return true;
        }
    }

    /**
     * 判断应用是否安装在SD卡上
     */
    public static boolean isInstallOnSdCard(Context context, String packageName) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            // Only the FLAG_EXTERNAL_STORAGE bit is tested; a missing package returns false.
            if ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    /**
     * 获取当前最顶层的包名
     *
     * @param context context
     */
    public static String getTopPackageName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager actMgr = (ActivityManager) ContextHelper.getSystemService(context, Context.ACTIVITY_SERVICE);
        Context appContext = context.getApplicationContext();
        PackageManager pm = appContext.getPackageManager();
        // Checks whether the own package holds GET_TASKS; without it, null is returned before the
        // task list is touched.
        int hasGetTaskPermission = pm.checkPermission(Manifest.permission.GET_TASKS, appContext.getPackageName());
        if (hasGetTaskPermission != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        List<ActivityManager.RunningTaskInfo> taskList = null;
        try {
            // Asks for a single task, the most recent, whose top activity gives the package.
            taskList = actMgr.getRunningTasks(1);
        } catch (Exception e) {
            return null;
        }

        if (taskList == null || taskList.size() <= 0) {
            return null;
        }
        ActivityManager.RunningTaskInfo top = taskList.get(0);
        return top.topActivity.getPackageName();
    }


    /**
     * True when some activity in packageName resolves for MAIN with CATEGORY_HOME; an empty name
     * or a resolution error gives false.
     */
    public static boolean isLauncherApp(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        final PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setPackage(packageName);

        ResolveInfo res = null;
        try {
            res = packageManager.resolveActivity(intent, 0);
        } catch (Exception ignored) {

        }
        boolean result = res != null;
        return result;
    }

    /**
     * 获取当前最顶层的App的包名
     *
     * @return packageName
     */
    public static String getTopAppPackageName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager actMgr = (ActivityManager) ContextHelper.getSystemService(context, Context.ACTIVITY_SERVICE);
        Context appContext = context.getApplicationContext();
        PackageManager pm = appContext.getPackageManager();
        // The task list is used only below Lollipop and with GET_TASKS granted. Otherwise the
        // first entry of the running process list is taken as the top app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                && pm.checkPermission(Manifest.permission.GET_TASKS, appContext.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            List<ActivityManager.RunningTaskInfo> taskList = null;
            try {
                //noinspection deprecation
                taskList = actMgr.getRunningTasks(1);
            } catch (Exception e) {
                return null;
            }

            if (taskList == null || taskList.size() <= 0) {
                return null;
            }
            ActivityManager.RunningTaskInfo top = taskList.get(0);
            return top.topActivity.getPackageName();
        } else {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = actMgr.getRunningAppProcesses();
            if (runningAppProcessInfos != null && !runningAppProcessInfos.isEmpty()) {
                ActivityManager.RunningAppProcessInfo top = runningAppProcessInfos.get(0);
                String appName = top.processName;
                String[] packageList = top.pkgList;
                if (packageList != null && packageList.length > 0) {
                    // A process may host several packages; only the first is returned.
                    return packageList[0];
                }
            }
        }
        return null;
    }

    public static List<String> getRecentAppPackageName(Context context, int maxCount) {
        // Capacity is kept at least 1 so a zero or negative maxCount still builds the collections;
        // such a count returns an empty list.
        final List<String> resultList = new ArrayList<>(maxCount > 0 ? maxCount : 1);
        // LinkedHashSet drops repeated packages while keeping first-seen order.
        final Set<String> set = new LinkedHashSet<>(maxCount > 0 ? maxCount : 1);
        if (context != null && maxCount > 0) {
            Context appContext = context.getApplicationContext();
            ActivityManager actMgr = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager pm = appContext.getPackageManager();
            if (actMgr != null && pm != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                        && pm.checkPermission(Manifest.permission.GET_TASKS, appContext.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    List<ActivityManager.RecentTaskInfo> taskList = null;
                    try {
                        //noinspection deprecation
                        taskList = actMgr.getRecentTasks(maxCount, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
                    } catch (Exception ignored) {
                    }
                    if (taskList != null) {
                        final int size = taskList.size();
                        for (int i = 0; i < size; i++) {
                            final ActivityManager.RecentTaskInfo task = taskList.get(i);
                            // Copies the base intent and points it at the original activity when
                            // one is recorded, so resolution finds the activity that started the
                            // task.
                            Intent intent = new Intent(task.baseIntent);
                            if (task.origActivity != null) {
                                intent.setComponent(task.origActivity);
                            }
                            // Example: flags with RESET_TASK_IF_NEEDED set lose that bit and gain
                            // NEW_TASK before the intent is resolved.
                            intent.setFlags((intent.getFlags()&~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) | Intent.FLAG_ACTIVITY_NEW_TASK);

                            ResolveInfo res = pm.resolveActivity(intent, 0);
                            if (res != null) {
                                // Only tasks whose resolved activity has a non-empty label
                                // contribute their package.
                                String label = res.activityInfo.loadLabel(pm).toString();
                                if (label != null && label.length() > 0) {
                                    set.add(res.activityInfo.packageName);
                                }
                            }
                        }
                    }
                } else {
                    List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = actMgr.getRunningAppProcesses();
                    if (runningAppProcessInfos != null && !runningAppProcessInfos.isEmpty()) {
                        final int runningSize = runningAppProcessInfos.size();
                        // Reads at most maxCount processes: with 5 running and maxCount 3, only
                        // the first 3 are read, and duplicates can leave fewer results.
                        final int readCount = runningSize > maxCount ? maxCount : runningSize;
                        for (int i = 0; i < readCount; i++) {
                            ActivityManager.RunningAppProcessInfo appProcessInfo = runningAppProcessInfos.get(i);
                            String[] packageNameList = appProcessInfo.pkgList;
                            if (packageNameList != null && packageNameList.length > 0) {
                                set.add(packageNameList[0]);
                            }
                        }
                    }
                }
                resultList.addAll(set);
            }
        }

        return resultList;

    }

    public static int getPackageFlags(Context context, String pkgName) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getApplicationInfo(pkgName, 0).flags;
        } catch (Exception e) {
            // fail safe, treat as non-system app.
        }
        return 0;
    }

    /**
     * 获取当前运行任务的App的包名
     *
     * @param context context
     * @return packageName
     */
    public static List<String> getRunningAppPackageName(Context context, int maxCnt) {
        // Unlike getRecentAppPackageName, this returns null for a null context or an empty source
        // list, and it keeps repeated packages.
        if (context == null)
            return null;
        List<String> procList = new ArrayList<>();
        ActivityManager actMgr = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        Context appContext = context.getApplicationContext();
        PackageManager pm = appContext.getPackageManager();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                && pm.checkPermission(Manifest.permission.GET_TASKS, appContext.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = null;
            try {
                //noinspection deprecation
                runningTaskInfos = actMgr.getRunningTasks(maxCnt);
            } catch (Exception ignored) {
            }
            if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
                ComponentName componentName;
                for (int i = 0; i < runningTaskInfos.size(); i++) {
                    componentName = runningTaskInfos.get(i).topActivity;
                    if (null != componentName)
                        procList.add(componentName.getPackageName());
                }

            } else {
                return null;
            }
        } else {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = actMgr.getRunningAppProcesses();
            if (runningAppProcessInfos != null && !runningAppProcessInfos.isEmpty()) {
                int runningSize = runningAppProcessInfos.size();
                // Example: 2 running processes and maxCnt 10 read both.
                int readCount = runningSize > maxCnt ? maxCnt : runningSize;
                for (int i = 0; i < readCount; i++) {
                    ActivityManager.RunningAppProcessInfo top = runningAppProcessInfos.get(i);
                    String appName = top.processName;
                    String[] packageList = top.pkgList;
                    if (packageList != null && packageList.length > 0) {
                        procList.add(packageList[0]);
                    }
                }
            } else {
                return null;
            }
        }
        return procList;
    }

    public static boolean installAPK(Context context, String apkFileName) {
        // Wraps the path in a File and defers to the File overload.
        return installAPK(context, new File(apkFileName));
    }

    /**
     * With target and device API 24 or higher, the file is shared through a content URI, trying
     * the ".x_share.fileProvider" authority and then ".fileProvider", in a new task as callers
     * pass the application context. Below that, a raw path
     * URI is built from IntentUtil's prefix.
     */
    public final static boolean installAPK(Context context, File apkFileFN) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        //targetSdkVersion >= 24, 使用 FileProvider 兼容 7.0
        int TargetSdkVersion = getSelfTargetSdkVersion(context);
        if (TargetSdkVersion >= 24 && Build.VERSION.SDK_INT >= 24) {
            // Read permission lets the installer open the content URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".x_share.fileProvider", apkFileFN);
                intent.setDataAndType(uri, IntentUtil.getInstallApkIntentType());
                context.startActivity(intent);
                return true;
            } catch (Exception ignored) {
            }

            // Reached only if the first authority or its launch failed; the same intent is reused
            // with a new data URI.
            try {
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apkFileFN);
                intent.setDataAndType(uri, IntentUtil.getInstallApkIntentType());
                context.startActivity(intent);
                return true;
            } catch (Exception ignored) {
            }
            return false;
        } else {
            intent.setDataAndType(Uri.parse(IntentUtil.getInstallApkIntentData() + apkFileFN.getPath()), IntentUtil.getInstallApkIntentType());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // Started from the application context, which the NEW_TASK flag allows.
                context.getApplicationContext().startActivity(intent);
                return true;
            } catch (Exception ignored) {
            }
            return false;
        }
    }

    public static int getSelfTargetSdkVersion(Context context) {
        // Read once from the own ApplicationInfo and cached for the process.
        if (targetSdkVersion != -1) return targetSdkVersion;
        targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        return targetSdkVersion;
    }

    /**
     * Opens the system details screen for packageName through a package: URI. NEW_TASK allows
     * non-activity contexts, and EXCLUDE_FROM_RECENTS keeps the screen out of recents; launch
     * failures are ignored.
     */
    public static void showAppDetailsInfo(Context context, String packageName) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", packageName, null));
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }
}
