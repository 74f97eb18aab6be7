/*
 * Requests Android runtime permissions and sends the outcome either to a PermissionResult object
 * or to annotated methods on any other target. A helper is built with with(context), set up by the
 * chained setters and run by start(). start() calls back at once when the SDK is below 23 or every
 * permission is already granted, may first hand a rationale to the target, and otherwise calls
 * doRequest. In the main process doRequest launches a permission activity keyed through
 * RequestRegistry; in other processes it binds PermissionService and gets the outcome through
 * resultCallback. The static binder, queues, flag and counter are shared by every helper in the
 * process, so concurrent requests reuse one binding that is dropped when the last result arrives.
 */
package org.obleren.prm;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.obleren.prm.anno.PermissionAccess;
import org.obleren.prm.anno.PermissionDeny;
import org.obleren.prm.anno.PermissionNoReminder;
import org.obleren.prm.anno.PermissionRationable;
import org.obleren.prm.dialog.RationableDialog;

/**
 * 申请权限的辅助类
 * @see PermissionHelper#with(Context)
 * use : PermissionHelper.with(context).request(permissions).result(pResult).start()
 */
public class PermissionHelper {
    /**
     * Binder to PermissionService, shared by all helpers in this process; null until a bind
     * connects, and null again after the last result or a disconnect.
     */
    public static IServerBinder serverBinder;
    public Context context;
    /**
     * Receives results: a PermissionResult gets direct calls, and anything else goes to
     * PermissionUtils.callbackAnnotation with the matching annotation class.
     */
    public Object target;
    public String[] permissions;
    /**
     * showRationale only takes effect when the rationale flag of permissions[0] is 0;
     * showPreRationale takes priority over it whenever a permission is missing.
     */
    public boolean showRationale = false;
    public boolean showPreRationale = false;
    public int requestCode = 0;
    /**
     * Filled by markFirstReject before the request: permission maps to true when its rationale
     * flag was 0 at that moment; read back by isFirstRejectNoRemind.
     */
    public HashMap<String, Boolean> firstRejectNoRemind = new HashMap<>();
    /**
     * Request id, set from the clock on each doRequest and used as the key in RequestRegistry,
     * pendingCallbacks, registerCallback and the bind URI.
     */
    public long requestTime = 0;
    /**
     * Requests sent through the service that have not yet called back: incremented in
     * onServiceConnected, doRequest and flushPendingRequests, decremented in releaseBinding, which
     * unbinds when it reaches 0.
     */
    public static AtomicInteger activeRequests = new AtomicInteger(0);
    /**
     * Requests made while a bind is in progress, sent by flushPendingRequests once connected;
     * pendingCallbacks holds their callbacks under the same id.
     */
    public static ArrayList<PermissionRequest> pendingRequests = new ArrayList<>();
    public static HashMap<Long, IResultCallback> pendingCallbacks = new HashMap<>();
    /**
     * True from just before bindService until onServiceConnected; while it is true, doRequest
     * queues requests instead of binding again.
     */
    public static volatile boolean serviceBinding = false;
    /**
     * The connection given to the live bindService call, which releaseBinding unbinds even when
     * the last result arrives at a different helper.
     */
    private static ServiceConnection boundConnection;

    /**
     * Queued id and permissions; as a non-static inner class, each instance also holds the helper
     * that created it.
     */
    public class PermissionRequest {
        public long requestId;
        public String[] permissions;
        public PermissionRequest(long id, String[] perms) { requestId = id; permissions = perms; }
    }

    /**
     * 访问者回调接口
     */
    public IResultCallback resultCallback = new IResultCallback.Stub() {
        // Service callbacks for one request. Both methods forward to target and then call
        // releaseBinding to give up this request's share of the binding.
        @Override
        public void accept(String[] permissions) throws RemoteException {
            try {
                if (target instanceof PermissionResult) {
                    // A target that has called terminationCallback gets no accept.
                    if (((PermissionResult) target).getTermination() == 0) {//未终止
                        ((PermissionResult) target).accept(permissions);
                    }
                } else {
                    PermissionUtils.callbackAnnotation(target, requestCode, PermissionAccess.class, permissions);
                }
            } catch (Exception e) {

            }
            // Runs even if the target threw, because the empty catch above swallows it.
            releaseBinding();
        }

        @Override
        public void deny(String[] permissions) throws RemoteException {
            // Sorts the denied permissions by rationale flag: 1 goes to the no-remind path, any
            // other value to deny. Example: flags CAMERA=1 and LOCATION=0 give
            // rejectNoRemind([CAMERA]) and then deny([LOCATION]).
            ArrayList<String> norationable = new ArrayList<>();
            ArrayList<String> rationable = new ArrayList<>();
            boolean isTermination = false;
            for (String permission : permissions) {
                int norationableFlag = PermissionUtils.shouldShowRequestPermissionRationable(context, permission);
                if (norationableFlag == 1) { // 永久拒绝
                    norationable.add(permission);
                } else {
                    rationable.add(permission);
                }
            }
            if (norationable.size() != 0) {
                if (target instanceof PermissionResult) {
                    ((PermissionResult) target).rejectNoRemind(norationable.toArray(new String[norationable.size()]));
                    // Read after rejectNoRemind, so a target that terminates inside that call
                    // suppresses the deny call below.
                    isTermination = ((PermissionResult) target).getTermination() != 0;
                } else {
                    PermissionUtils.callbackAnnotation(target, requestCode, PermissionNoReminder.class, norationable.toArray(new String[norationable.size()]));
                }
            }

            if (rationable.size() != 0) {
                if (target instanceof PermissionResult) {
                    if (!isTermination)
                        ((PermissionResult) target).deny(rationable.toArray(new String[rationable.size()]));
                } else {
                    PermissionUtils.callbackAnnotation(target, requestCode, PermissionDeny.class, rationable.toArray(new String[rationable.size()]));
                }
            }
            // Called once per request, whichever of the two lists were non-empty.
            releaseBinding();
        }
    };
    /**
     * 代理服务连接
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        // Used only on the non-main-process path; one connection serves every request made until
        // the unbind.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serverBinder = IServerBinder.Stub.asInterface(service);

            try {
                // Cleared first so that later doRequest calls go straight to the binder instead of
                // queueing.
                serviceBinding = false;
                // Counts this helper's own request. Its permissions travelled in the bind intent's
                // extras, so only its callback is registered here.
                activeRequests.incrementAndGet();
                serverBinder.registerCallback(requestTime, resultCallback);
                // Flush any pending requests
                flushPendingRequests();
            } catch (RemoteException e) {
                //callback fail
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The next doRequest sees null and binds again unless a bind is still marked in
            // progress; activeRequests and boundConnection are left as they are.
            serverBinder = null;
        }
    };
    public PermissionHelper(Context caller) {
        this.context = caller;
    }

    /**
     * Start of the builder chain; each call makes a fresh helper with default options.
     */
    public static PermissionHelper with(Context context) {
        PermissionHelper caller = new PermissionHelper(context);
        return caller;
    }

    public PermissionHelper request(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionHelper showRationable() {
        showRationale = true;
        return this;
    }

    public PermissionHelper showPreRationable() {
        showPreRationale = true;
        return this;
    }


    public PermissionHelper setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * False for a permission never marked, or when markFirstReject has not run yet.
     */
    public boolean isFirstRejectNoRemind(String permission) {
        boolean result = false;
        result = firstRejectNoRemind.containsKey(permission) ? firstRejectNoRemind.get(permission) : false;
        return result;
    }

    /**
     * Any exception from the check counts as denied.
     */
    public PermissionFlag checkPermission(String permission) {
        try {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED ? PermissionFlag.FLAG_PERMISSIOIN_ACCEPT : PermissionFlag.FLAG_PERMISSIOIN_DENY;
        } catch (Exception e) {
            return PermissionFlag.FLAG_PERMISSIOIN_DENY;
        }
    }

    /**
     * Null and empty arrays count as granted; the first denied permission ends the loop.
     */
    public PermissionFlag checkPermissions(String[] permissions) {
        if (permissions == null) {
            return PermissionFlag.FLAG_PERMISSIOIN_ACCEPT;
        }
        for (String permission : permissions) {
            if (checkPermission(permission) == PermissionFlag.FLAG_PERMISSIOIN_DENY) {
                return PermissionFlag.FLAG_PERMISSIOIN_DENY;
            }
        }
        return PermissionFlag.FLAG_PERMISSIOIN_ACCEPT;
    }

    public boolean isPermissionAccept(String permission) {
        return checkPermission(permission) == PermissionFlag.FLAG_PERMISSIOIN_ACCEPT;
    }

    public boolean isPermissionsAccept(String[] permissions) {
        return checkPermissions(permissions) == PermissionFlag.FLAG_PERMISSIOIN_ACCEPT;
    }

    public PermissionHelper result(Object target) {
        this.target = target;
        return this;
    }

    /**
     * start reads only permissions[0] for the rationale, so that mode allows at most one
     * permission.
     */
    private void validateArguments() {
        if (permissions == null) {
            throw new IllegalArgumentException("permissions is null");
        }
        if (showRationale) {
            if (permissions.length > 1) {
                throw new IllegalArgumentException("Only one type of permission is allowed when the guide box is displayed");
            }
        }
    }

    public final RationableDialog defaultRationableDialog(Context context, RationResult rationResult) {
        return new RationableDialog(context, rationResult);
    }

    /**
     * Picks a settings screen by exact, case-sensitive match on Build.MANUFACTURER; makers not
     * listed get the app details page.
     */
    public void gotoSettingPermission(Context mContext, int... requestCode) {
        String tymanufaturer = android.os.Build.MANUFACTURER;
        // Handed to the maker-specific methods as their requestAction argument; the Meizu intent
        // and the MIUI editor intents carry it as the package-name extra.
        String packageName = mContext.getApplicationInfo().packageName;
        switch (tymanufaturer) {
            case "Xiaomi":
                gotoXiaomiSettings(mContext, requestCode, packageName);
                break;
            case "LG":
                gotoLgSettings(mContext, requestCode, packageName);
                break;
            case "samsung":
                Log.d("PermissionHelper", "samsung");
                gotoSamsungSettings(mContext, requestCode);
                break;
            case "HUAWEI":
                gotoHuaweiSettings(mContext, requestCode, packageName);
                break;
            case "vivo":
                gotoVivoSettings(mContext, requestCode);
                break;
            case "OPPO":
                gotoOppoSettings(mContext, requestCode);
                break;
            case "Sony":
                gotoSonySettings(mContext, requestCode, packageName);
                break;
            case "Meizu":
                gotoMeizuSettings(mContext, requestCode, packageName);
                break;
            case "Coolpad":
                gotoCoolpadSettings(mContext, requestCode);
                break;
            default:
                gotoAppDetailSettings(mContext, requestCode);
                break;
        }


    }

    /**
     * 到app详情页
     *
     * @param mContext    执行的上下文
     * @param requestCode requestCode
     */
    private void gotoAppDetailSettings(Context mContext, int... requestCode) {
        // The package: URI selects this app's details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
        intent.setData(uri);
        // Example: an Activity with requestCode 7 starts for a result with 7; an Activity with no
        // code or with two codes falls to the else branch and uses 152.
        if (mContext instanceof Activity && requestCode.length == 1) {
            ((Activity) mContext).startActivityForResult(intent, requestCode[0]);
        } else {
            int code = 152;
            if (requestCode.length == 1) {
                code = requestCode[0];
            }
            if (mContext instanceof Activity) {
                ((Activity) mContext).startActivityForResult(intent, code);
            } else {
                // A non-Activity context has to start activities with NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Fragment variant. The maker-specific screens start from the host activity, so only the
     * default app details page returns its result to the fragment. It returns quietly when the
     * fragment is not attached.
     */
    public void gotoSettingPermission(Fragment fragment, int... requestCode) {
        Activity mContext = fragment.getActivity();
        if (mContext == null) return;
        String tymanufaturer = android.os.Build.MANUFACTURER;
        String packageName = mContext.getApplicationInfo().packageName;
        switch (tymanufaturer) {
            case "Xiaomi":
                gotoXiaomiSettings(mContext, requestCode, packageName);
                break;
            case "LG":
                gotoLgSettings(mContext, requestCode, packageName);
                break;
            case "samsung":
                gotoSamsungSettings(mContext, requestCode);
                break;
            case "HUAWEI":
                gotoHuaweiSettings(mContext, requestCode, packageName);
                break;
            case "vivo":
                gotoVivoSettings(mContext, requestCode);
                break;
            case "OPPO":
                gotoOppoSettings(mContext, requestCode);
                break;
            case "Sony":
                gotoSonySettings(mContext, requestCode, packageName);
                break;
            case "Meizu":
                gotoMeizuSettings(mContext, requestCode, packageName);
                break;
            case "Coolpad":
                gotoCoolpadSettings(mContext, requestCode);
                break;
            default:
                gotoAppDetailSettingsFromFragment(fragment, requestCode);
                break;
        }
    }

    /**
     * 到app详情页
     *
     * @param fragment fragment
     */
    private void gotoAppDetailSettingsFromFragment(Fragment fragment, int... requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", fragment.getContext().getPackageName(), null);
        intent.setData(uri);
        int code = 152;
        if (requestCode.length == 1) {
            code = requestCode[0];
        }
        // Result comes to the fragment's onActivityResult with the single given code, or with 152
        // otherwise.
        fragment.startActivityForResult(intent, code);

    }

    /**
     * Opens the explicit AccessLockSummaryActivity in com.android.settings; any exception while
     * starting falls back to the app details page with the same requestCode.
     */
    private void gotoLgSettings(Context mContext, int[] requestCode, String requestAction) {
        try {
            Intent intent = new Intent(requestAction);
            ComponentName comp = new ComponentName("com.android.settings",
                    "com.android.settings.Settings$AccessLockSummaryActivity");
            intent.setComponent(comp);
            if (isActivityContext(mContext) && requestCode.length == 1) {
                ((Activity) mContext).startActivityForResult(intent, requestCode[0]);
            } else {
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            gotoAppDetailSettings(mContext, requestCode);
        }
    }

    /**
     * SONY跳转
     */
    private void gotoSonySettings(Context mContext, int[] requestCode, String requestAction) {
        // Same pattern as the LG screen, with the SomcCTAMainActivity component; any failure falls
        // back to app details.
        try {
            Intent intent = new Intent(requestAction);
            ComponentName cn = new ComponentName("com.sonymobile.cta",
                    "com.sonymobile.cta.SomcCTAMainActivity");
            intent.setComponent(cn);
            if (isActivityContext(mContext) && requestCode.length == 1) {
                ((Activity) mContext).startActivityForResult(intent, requestCode[0]);
            } else {
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            gotoAppDetailSettings(mContext, requestCode);
        }
    }

    /**
     * 三星跳转
     */
    private void gotoSamsungSettings(Context mContext, int[] requestCode) {
        gotoAppDetailSettings(mContext, requestCode);
    }

    /**
     * 小米跳转
     */
    private void gotoXiaomiSettings(Context mContext, int[] requestCode, String requestAction) {
        Intent intent = new Intent();//com.miui.permcenter.permissions.PermissionsEditorActivity
        // The MIUI version name selects the editor: V6 and V7 use AppPermissionsEditorActivity, V8
        // to V10 use PermissionsEditorActivity, and any other value, null included, opens app
        // details.
        String rom = getMiuiVersionName();

        if ("V6".equals(rom) || "V7".equals(rom)) {
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", requestAction);
        } else if ("V8".equals(rom) || "V9".equals(rom) || "V10".equals(rom)) {
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", requestAction);
        } else {
            gotoAppDetailSettings(mContext, requestCode);
        }
        try {
            // The toast uses the helper's own context field, not mContext; start failures in this
            // block are caught and ignored.
            Toast.makeText(context, context.getString(R.string.permission_fail), Toast.LENGTH_SHORT).show();
            if (isActivityContext(mContext) && requestCode.length == 1) {
                ((Activity) mContext).startActivityForResult(intent, requestCode[0]);
            } else {
                mContext.startActivity(intent);
            }
        } catch (Exception e) {

        }


    }

    /**
     * Runs getprop for ro.miui.ui.version.name and returns the first line of its output; readLine
     * gives null when nothing is printed, and an IOException also returns null.
     */
    private String getMiuiVersionName() {
        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + "ro.miui.ui.version.name");
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    /**
     * 魅族跳转
     */
    private void gotoMeizuSettings(Context mContext, int[] requestCode, String requestAction) {
        // Only ActivityNotFoundException falls back to app details; other exceptions propagate to
        // the caller.
        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", requestAction);
            if (isActivityContext(mContext) && requestCode.length == 1) {
                ((Activity) mContext).startActivityForResult(intent, requestCode[0]);
            } else {
                mContext.startActivity(intent);
            }
        } catch (ActivityNotFoundException localActivityNotFoundException) {
            localActivityNotFoundException.printStackTrace();
            gotoAppDetailSettings(mContext, requestCode);
        }
    }

    /**
     * 酷派跳转
     */
    private void gotoCoolpadSettings(Context mContext, int[] requestCode) {
        gotoAppDetailSettings(mContext, requestCode);
    }

    /**
     * OPPO跳转
     */
    private void gotoOppoSettings(Context mContext, int[] requestCode) {
        gotoAppDetailSettings(mContext, requestCode);
    }

    /**
     * VIVO跳转
     */
    private void gotoVivoSettings(Context mContext, int[] requestCode) {
        gotoAppDetailSettings(mContext, requestCode);
    }

    /**
     * 华为跳转
     */
    private void gotoHuaweiSettings(Context mContext, int[] requestCode, String requestAction) {
        Intent intent = new Intent(requestAction);
        try {
            // NEW_TASK is set and the packageinstaller ManagePermissionsActivity is targeted; any
            // failure falls back to app details.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.permission.ui.ManagePermissionsActivity");
            intent.setComponent(comp);
            if (isActivityContext(mContext) && requestCode.length == 1) {
                ((Activity) mContext).startActivityForResult(intent, requestCode[0]);
            } else {
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            gotoAppDetailSettings(mContext, requestCode);
        }
    }

    private boolean isActivityContext(Context context) {
        return context instanceof Activity;
    }

    /**
     * 标记是否点了永久拒绝
     */
    private void markFirstReject() {
        // Runs before any request and records only permissions whose flag is 0 at that moment;
        // entries are never removed, so they persist across later start calls on this helper.
        if (permissions == null) return;
        if (permissions.length > 0) {
            for (String permission : permissions) {
                //打上标记
                int flag = PermissionUtils.shouldShowRequestPermissionRationable(context, permission);
                if (flag == 0) {
                    firstRejectNoRemind.put(permission, true);
                }
            }
        }
    }

    /**
     * 开始申请权限流程
     */
    public void start() {
        // Validation throws before any callback, and markFirstReject records the flags before
        // anything is requested.
        validateArguments();
        markFirstReject();
        // Below SDK 23, permissions are granted at install time, so the target gets accept with no
        // check.
        if (Build.VERSION.SDK_INT < 23) {
            //sdk less 23,no need request easypermission
            try {
                if (target instanceof PermissionResult) {
                    ((PermissionResult) target).accept(permissions);
                } else {
                    PermissionUtils.callbackAnnotation(target, requestCode, PermissionAccess.class, permissions);
                }
            } catch (Exception e) {

            }
            return;
        }
        // An empty array also counts as all granted, so the rationale branch never reads
        // permissions[0] of an empty array.
        if (hasAllPermissions(permissions)) {
            //直接回调实现类
            try {
                if (target instanceof PermissionResult) {
                    ((PermissionResult) target).accept(permissions);
                } else {
                    PermissionUtils.callbackAnnotation(target, requestCode, PermissionAccess.class, permissions);
                }
            } catch (Exception e) {

            }
        } else {
            // The target's showPreRation gets a RationResult: request() runs doRequest, and
            // abandon() reports every permission as denied through deny.
            if (showPreRationale) {
                ((PermissionResult) target).showPreRation(new RationResult() {
                    @Override
                    public void request() {
                        dispatchRequest(PermissionHelper.this);
                    }

                    @Override
                    public void abandon() {
                        if (getTarget(PermissionHelper.this) != null) {
                            ((PermissionResult) getTarget(PermissionHelper.this)).deny(getPermissions(PermissionHelper.this));
                        }
                        super.abandon();
                    }
                });
            } else if (showRationale) {
                // With flag 0 for the single permission, the request waits for the target's choice
                // through a RationResult; with any other flag it is requested at once.
                boolean permanentReject = PermissionUtils.shouldShowRequestPermissionRationable(context, permissions[0]) == 0;
                if (permanentReject) {
                    if (target instanceof PermissionResult) {
                        ((PermissionResult) target).showRation(new RationResult() {
                            @Override
                            public void request() {
                                dispatchRequest(PermissionHelper.this);
                            }

                            @Override
                            public void abandon() {
                                if (getTarget(PermissionHelper.this) != null) {
                                    ((PermissionResult) getTarget(PermissionHelper.this)).deny(getPermissions(PermissionHelper.this));
                                }
                                super.abandon();
                            }
                        });
                    } else { //annotation mode
                        // Annotation mode: the RationResult goes to the target's
                        // PermissionRationable method, and abandon routes the denial to its
                        // PermissionDeny method.
                        PermissionUtils.callbackAnnotation(target, requestCode, PermissionRationable.class, new RationResult() {
                            @Override
                            public void request() {
                                dispatchRequest(PermissionHelper.this);
                            }

                            @Override
                            public void abandon() {
                                if (getTarget(PermissionHelper.this) != null) {
                                    if (getTarget(PermissionHelper.this) instanceof PermissionResult) {
                                        ((PermissionResult) getTarget(PermissionHelper.this)).deny(getPermissions(PermissionHelper.this));
                                    } else {
                                        PermissionUtils.callbackAnnotation(getTarget(PermissionHelper.this), getRequestCode(PermissionHelper.this), PermissionDeny.class, getPermissions(PermissionHelper.this));
                                    }
                                }
                                super.abandon();
                            }
                        });
                    }
                } else {
                    doRequest();
                }
            } else {
                doRequest();
            }
        }
    }

    /**
     * 判断进程是否是主进程
     */
    private boolean isMainProcess() {
        // The process name is compared with the package name, which is the default name of an
        // app's main process.
        String currentProcessName = PermissionUtils.getCurrentProcessName();
        if (context.getPackageName().equals(currentProcessName)) return true;
        else return false;
    }

    public boolean shouldShowRationable(String permission) {
        // True when the rationale flag is 0.
        return PermissionUtils.shouldShowRequestPermissionRationable(context, permission) == 0;
    }

    private void doRequest() {
        // Request id: elapsedRealtimeNanos above SDK 17, wall-clock milliseconds otherwise. Ids
        // have to differ between requests because they key the registries and the bind URI.
        if (Build.VERSION.SDK_INT > 17) {
            requestTime = SystemClock.elapsedRealtimeNanos();
        } else {
            requestTime = System.currentTimeMillis();
        }

        // Main process: the target is stored under the id and the permission activity is launched
        // with it. No IResultCallback is involved here, so activeRequests is untouched.
        if (isMainProcess()) {
            RequestRegistry.getInstance().put(requestTime, target);
            Intent intent = new Intent();
            intent.setClass(context, PermissionActivityProvider.getActivityClass());
            intent.putExtra(RequestRegistry.EXTRA_REQUEST_ID, requestTime);
            intent.putExtra(RequestRegistry.EXTRA_PERMISSIONS, permissions);
            intent.putExtra(RequestRegistry.EXTRA_REQUEST_CODE, requestCode);
            // NEW_TASK lets a non-Activity context start it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // Other processes take one of three paths: a bind already in progress queues the
            // request, no binder starts a bind, and an existing binder gets the request directly.
            if (serverBinder == null) {
                if (serviceBinding) {
                    pendingCallbacks.put(requestTime, resultCallback);
                    addPendingRequest(requestTime, permissions);
                    return;
                }

                // Set before bindService so that requests made before onServiceConnected queue
                // rather than binding a second time.
                serviceBinding = true;
                Intent intent = new Intent();
                intent.setClass(context, PermissionService.class);
                Bundle bundle = new Bundle();
                bundle.putLong(RequestRegistry.EXTRA_REQUEST_ID, requestTime);
                bundle.putStringArray(RequestRegistry.EXTRA_PERMISSIONS, permissions);
                intent.putExtras(bundle);
                // The system calls onBind once per distinct intent (extras aside), so the request
                // id also goes in the data: a bind from another process or after an unbind would
                // otherwise get the cached binder, and its request would never start.
                intent.setData(Uri.parse("request:" + requestTime));
                boundConnection = serviceConnection;
                // Bound through the application context, so the binding is not tied to the
                // caller's Activity and any helper can unbind it in releaseBinding.
                context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                try {
                    // The callback is registered before the request so the outcome has a receiver;
                    // the counter keeps the shared binding alive until that outcome arrives.
                    activeRequests.incrementAndGet();
                    serverBinder.registerCallback(requestTime, resultCallback);
                    serverBinder.requestpermission(requestTime, permissions);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    public static AtomicInteger getActiveRequests() {
        return activeRequests;
    }

    public static boolean setServiceBinding(boolean binding) {
        PermissionHelper.serviceBinding = binding;
        return binding;
    }

    /**
     * Static bridges to this helper's members; the anonymous RationResult classes in start use
     * them with PermissionHelper.this.
     */
    public static void dispatchRequest(PermissionHelper helper) {
        helper.doRequest();
    }

    public static void dispatchRelease(PermissionHelper helper) {
        helper.releaseBinding();
    }

    public static void dispatchFlush(PermissionHelper helper) {
        helper.flushPendingRequests();
    }

    public static Context getContext(PermissionHelper helper) {
        return helper.context;
    }

    public static IResultCallback getResultCallback(PermissionHelper helper) {
        return helper.resultCallback;
    }

    public static String[] getPermissions(PermissionHelper helper) {
        return helper.permissions;
    }

    public static int getRequestCode(PermissionHelper helper) {
        return helper.requestCode;
    }

    public static Object getTarget(PermissionHelper helper) {
        return helper.target;
    }

    public static IServerBinder getServerBinder() {
        return serverBinder;
    }

    public static IServerBinder setServerBinder(IServerBinder binder) {
        PermissionHelper.serverBinder = binder;
        return binder;
    }

    private void addPendingRequest(long requestId, String[] perms) {
        pendingRequests.add(new PermissionRequest(requestId, perms));
    }

    private void flushPendingRequests() {
        // Each queued request counts toward activeRequests and is registered with the callback
        // stored under its id before being sent; both queues are then cleared together.
        for (PermissionRequest req : pendingRequests) {
            try {
                activeRequests.incrementAndGet();
                serverBinder.registerCallback(req.requestId, pendingCallbacks.get(req.requestId));
                serverBinder.requestpermission(req.requestId, req.permissions);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        pendingCallbacks.clear();
        pendingRequests.clear();
    }

    /**
     * 释放binder
     */
    private void releaseBinding() {
        // Decrement active requests, unbind service when all done
        if (activeRequests.decrementAndGet() == 0) {
            // Example: two requests sharing one binding take the count from 2 to 1 and then from 1
            // to 0, and only the second unbinds. Clearing boundConnection and serverBinder makes
            // the next doRequest bind afresh.
            context.getApplicationContext().unbindService(boundConnection);
            boundConnection = null;
            serverBinder = null;
        }
    }

    /**
     * 是否已有指定的所有权限
     *
     * @param perms 指定的权限
     * @return true表示拥有
     */
    private boolean hasAllPermissions(String[] perms) {
        // Null means there is nothing to request; any PERMISSION_DENIED returns false.
        if (perms == null) return true;
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm)
                    == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        return true;
    }

    /**
     * A direct request outside the start flow; the outcome goes to the activity's
     * onRequestPermissionsResult, not to target.
     */
    public void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Same for a fragment; the outcome goes to its onRequestPermissionsResult.
     */
    public void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }
}
