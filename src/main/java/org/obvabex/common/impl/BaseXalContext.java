/*
 * Stores process-wide application state in static fields: the Application, version data, resource
 * ids, the persistent process name and a cached app id. Both install and ensureInstalled lead to
 * initContext. That method sets the fields once and warms up RegistrationHelper. It then starts a
 * low-priority background thread that classifies the process and fetches the app id, and tries to
 * start an optional library through reflection. The getters read these fields, and some fill gaps
 * lazily: getVersionCode asks the package manager, and isPersistProcess and getAppId cache their
 * first result.
 */
package org.obvabex.common.impl;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;

import org.obvabex.common.env.BasicProp;
import org.obvabex.common.utils.PackageInfoUtil;
import org.obvabex.common.utils.ProcessUtil;
import org.obvabex.common.utils.SimcardUtils;
import org.obvabex.common.utils.StringCodeUtils;

@SuppressWarnings({"unused", "SameParameterValue"})
public class BaseXalContext {
	public static Application app;
	public static int versionCode;
	public static String versionName;
	public static int appNameResId;
	public static int appIconResId;
	public static String persistProcessName;
	// Cache for isPersistProcess; it stays 0 until a process name can be read, so the check
	// repeats on each call until then.
	public static int processType; // 0:未检测 1:常驻进程 2:其他进程
	public static boolean apusBrand;
	public static final int NO_DEED_CHECK_FLAG_VERSION_CODE = 1;
	// Bit set built by addNoNeedValidityCheckFlag; bits are only ever added here, never cleared.
	public static int noNeedValidityCheckFlags;

    // Volatile so that other threads see the set-once guard that initContext and ensureInstalled
    // check.
    public static volatile boolean initialized = false;

	//////////////////// util keys ///////////////////

	public static final String metaBoolKey = StringCodeUtils.decodeString(new byte[]{});
	public static final String metaStringKey = StringCodeUtils.decodeString(new byte[]{});

	////////////////////// public impl //////////////////////

	public static Application getApplication() {
        return app;
    }

    public static void addNoNeedValidityCheckFlag(int flag) {
        // Combines with OR, so flags accumulate; adding 1 and then 2 leaves 3.
        noNeedValidityCheckFlags |= flag;
    }

    /**
	 * @param versionCode app版本号，获取不到时传0
	 * @param appNameResId 应用AppName的资源Id，获取不到时传0
	 */
    public static void install(Application app, int versionCode, String versionName, boolean apusBrand, String persistProcessName,
                               int appNameResId, int appIconResId) {
        initContext(app, versionCode, versionName, apusBrand, persistProcessName, appNameResId, appIconResId);
    }

    public static void initContext(Application app, int versionCode, String versionName, boolean apusBrand,
                                    String persistProcessName, int appNameResId, int appIconResId) {
        // Only the first call stores its arguments. Later calls keep the old values but still run
        // the warm-up, the thread and the library init below, so each call starts a new thread.
        if (!initialized) {
            BaseXalContext.app = app;
            BaseXalContext.versionCode = versionCode;
            BaseXalContext.versionName = versionName;
            BaseXalContext.persistProcessName = persistProcessName;
            BaseXalContext.apusBrand = apusBrand;
            BaseXalContext.appNameResId = appNameResId;
            BaseXalContext.appIconResId = appIconResId;

            initialized = true;
        }
        RegistrationHelper.warmUp();

        // 在后台线程中检测当前进程，并预取国家码和 AppId

        final Runnable asyncInit = new Runnable() {
            @Override
            public void run() {
                // 10 is Process.THREAD_PRIORITY_BACKGROUND, which keeps this prefetch work below
                // normal app threads.
                android.os.Process.setThreadPriority(10);
                // Return values are discarded here; isPersistProcess and getAppId are called to
                // fill the processType and appId caches before they are needed.
                isPersistProcess();
                SimcardUtils.getCountryCodeByMCC(getApplication(), "460");
                getAppId();
            }
        };
        (new Thread(asyncInit)).start();

        // Runs on the calling thread after the background thread has started, so the two overlap.
        initMiitLibrary(app);
    }

    public static boolean isMainThread() {
        // Looper.myLooper returns null on a thread without a Looper, so such threads get false.
        return Looper.getMainLooper() == Looper.myLooper();
    }
	/**
	 * 是否在常驻进程中
	 */
	public static boolean isPersistProcess() {
		// Resolves only while unset. A null or empty process name leaves processType at 0, so the
		// method returns false and tries again on the next call.
		if (processType == 0) {
			String procName = ProcessUtil.getCurrentProcessName();
			if(!TextUtils.isEmpty(procName)) {
				// If persistProcessName is null, equals fails, so every process with a readable
				// name is classed as 2.
				if(procName.equals(persistProcessName)) {
					processType = 1;
				} else {
					processType = 2;
				}
			}
		}

		return 1 == processType;
	}

	public static boolean isCrashProcess() {
		// Unlike isPersistProcess, this result is not cached; the process name is read on each
		// call.
		String procName = ProcessUtil.getCurrentProcessName();
		if(!TextUtils.isEmpty(procName)) {
			return procName.equals("org.zalronor.crash");
		} else {
			return false;
		}
	}

	public static boolean isAPUSBrand() {
		return apusBrand;
	}

	public static Context getContext() {
		return app;
	}

	public static Application getApplicationContext() {
        return app;
    }

	public static String getVersionName() {
		return versionName;
	}

	public static int getVersionCode() {
		// A value of 0 or below, which install accepts when the code is unknown, triggers a
		// lookup; the result is stored so later calls skip it.
		if (versionCode <= 0) {
			versionCode = PackageInfoUtil.getSelfVersionCode(app);
		}
		return versionCode;
	}

	public static String getAppName() {
		String appNameStr = "";
		try {
			// getString throws for a missing resource id such as 0; the exception is swallowed and
			// the empty string is returned.
			appNameStr = getContext().getString(appNameResId);
		} catch (Exception ignored) {
		}
		return appNameStr;
	}

	public static int getAppNameResId() {
		return appNameResId;
	}

	public static int getAppIconResId() {
		return appIconResId;
	}

	public static long getFirstInstallTime() {
		return PackageInfoUtil.getSelfFirstInstallTime(app);
	}

	public static long getLastUpdateTime() {
		return PackageInfoUtil.getSelfLastUpdateTime(app);
	}

	public static String getInstallSource() {
		return PackageInfoUtil.getSelfInstallerPackageName(app);
	}

	public static String getApkMD5() {
		return PackageInfoUtil.getSelfApkMD5(app);
	}
	public static String getPackageSignature() {
		return PackageInfoUtil.getPackageSignature(app);
	}

	public static int getTargetSdkVersion() {
		return PackageInfoUtil.getSelfTargetSdkVersion(app);
	}

	//参数为true或API<21时返回getFilesDir()，否则返回getNoBackupFilesDir()
	public static File getFilesDirWrapper(boolean exclude) {
		File file;
		// getNoBackupFilesDir was added in API 21, so older devices must fall back to getFilesDir.
		if (exclude || Build.VERSION.SDK_INT < 21) {
			file = app.getFilesDir();
		} else {
			file = app.getNoBackupFilesDir();
		}
		return file;
	}

    /**
     * 尚未初始化时，根据包信息和 meta-data 完成初始化
     * @param context Context
     * @see #install(Application, int, String, boolean, String, int, int)
     */
    public static void ensureInstalled(Context context) {
        // Does nothing once initialized. Otherwise it reads the version, label and icon ids and
        // the meta-data from the package manager and passes them to initContext.
        if (!initialized) {
            try {
                Application appRef = (Application) context.getApplicationContext();
                // Falls back to the context itself when getApplicationContext gives null and the
                // context is an Application.
                if (appRef == null && (context instanceof Application)) {
                    appRef = (Application) context;
                }

	            // The package name is the default persistent process name; a meta-data string
	            // entry can replace it.
	            String targetProcName = appRef.getPackageName();
                PackageInfo info = appRef.getPackageManager().getPackageInfo(targetProcName, PackageManager.GET_META_DATA);
                if (info != null) {
                    int versionCode = info.versionCode;
                    String versionName = info.versionName;
                    Bundle bundle = info.applicationInfo.metaData;
                    int appNameResId = info.applicationInfo.labelRes;
                    int appIconResId = info.applicationInfo.icon;

                    boolean apusBrand = false;
                    if (bundle != null) {
                        if (bundle.containsKey(metaBoolKey)) {
                            // Read only when the key is present; otherwise apusBrand stays false.
                            apusBrand = bundle.getBoolean(metaBoolKey, false);
                        }
                        if (bundle.containsKey(metaStringKey)) {
                            targetProcName = bundle.getString(metaStringKey, targetProcName);
                        }
                    }
                    initContext(appRef, versionCode, versionName, apusBrand, targetProcName, appNameResId, appIconResId);
                }
            } catch (PackageManager.NameNotFoundException ignored) {}
        }
    }

	////////////////////// app id //////////////////////
    public static String appId;
	public static String getAppId() {
        // Reads the static into a local so a single read decides whether to load. The load itself
        // is not locked, so concurrent first callers may each query the package manager.
        String appId = BaseXalContext.appId;
        if (appId == null) {
            try {
				Context context = BaseXalContext.getContext();
                String procName = context.getPackageName();
                PackageInfo info = context.getPackageManager().getPackageInfo(procName, PackageManager.GET_META_DATA);
                if (info != null) {
                    Bundle bundle = info.applicationInfo.metaData;
                    if (bundle != null) {
                        // A missing key or null value gives the default. A missing bundle or
                        // package leaves appId null, which becomes "" below, so the cache is set
                        // after the first call and never queried again.
                        appId = bundle.getString(BaseXalContext.metaAppIdKey, "");
                    }
                }
            } catch (PackageManager.NameNotFoundException ignored) { }

            if (appId == null) {
                appId = "";
            }
            setAppId(appId);
        }
        return appId;
    }
    public static void setAppId(String appId) {
        // The write is locked on the class, but getAppId reads the field without this lock.
        synchronized (BaseXalContext.class) {
            BaseXalContext.appId = appId;
        }
    }
    public static final String metaAppIdKey = StringCodeUtils.decodeString(new byte[]{});

	////////////////////// miit config //////////////////////
    public static void initMiitLibrary(Application app) {
        try {
            // Looked up by reflection so the library is optional at runtime. Any failure, such as
            // a missing class or an error thrown inside InitEntry, is swallowed.
            Class<?> clazz = Class.forName("com.bun.miitmdid.core.JLibrary");
            clazz.getMethod("InitEntry", Context.class).invoke(null, app);
        } catch (Exception ignored) {}
    }

	//////////////////// Get配置 ////////////////////

	public static BasicProp globalConfigProp;
	public static long sessionTime;
	public static BasicProp getGlobalConfigPropByTest() {
		return null;
	}


}
