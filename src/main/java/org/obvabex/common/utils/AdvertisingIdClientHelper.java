/*
 * Fills static fields, shared by every instance, with the advertising ID and the limit-ad-tracking
 * flag. connect first tries the reflective SDK lookup. If that fails or yields an empty ID, it
 * binds to the Play Services identifier service. When onServiceConnected fires, it reads both
 * values over raw Binder transactions and unbinds at once, so the values arrive asynchronously and
 * a read right after connect may still see null or empty.
 */
package org.obvabex.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Parcel;
import android.text.TextUtils;

public class AdvertisingIdClientHelper implements ServiceConnection {

    public static String advertisingId = null;
    public static boolean isLimitAdTracking = false;
    public final Context context;

    public AdvertisingIdClientHelper(Context context) {
        this.context = context;
    }

    public void connect() {
        // Any non-empty stored value stops later calls from retrying, and that includes the N/A
        // and Error markers set by bindAdService.
        if (TextUtils.isEmpty(advertisingId)) {
            // try sdk first
            AdvertisingIdClientFromSdk sdk = new AdvertisingIdClientFromSdk();
            if (sdk.fetchFromSdk(this.context)) {
                advertisingId = sdk.advertisingId;
                isLimitAdTracking = sdk.limitAdTracking;
                if (TextUtils.isEmpty(advertisingId)) {
                    // sdk returned but empty advertisingId, bind service and
                    // retrieve
                    this.bindAdService();
                }
            } else { // if failed, bind service and retrieve
                this.bindAdService();
            }
        }
    }

    private boolean isPackageEnabled(Context context, String packageName) {
        PackageManager pkgManager = context.getPackageManager();
        try {
            ApplicationInfo info = pkgManager.getApplicationInfo(packageName,
                    0);
            return info.enabled;
        } catch (Exception e) {
            // should not happen
        }
        return false;
    }

    private void bindAdService() {
        // Binding is tried only when the Play Store package is installed and the Play Services
        // package is enabled. A missing Play Services package makes isPackageEnabled catch the
        // lookup failure and return false.
        if (PackageInfoUtil.isInstalled(this.context, "com.android.vending")
                && this.isPackageEnabled(this.context, "com.google.android.gms")) {
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            try {
                // Binds through the application context, and unbindAdService unbinds from that
                // same context.
                this.context.getApplicationContext().bindService(intent, this,
                        Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                advertisingId = "Error";
                return;
            }
        } else {
            advertisingId = "N/A";
            return;
        }
    }

    private void unbindAdService() {
        try {
            this.context.getApplicationContext().unbindService(this);
        } catch (Exception e) {
            // avoid abnormal exit
        }
    }

    public String readAdvertisingId() {
        String advertisingId = null;
        // Without a live binder there is nothing to query, so this returns null. It also returns
        // null when the transaction or its reply fails.
        if (this.service == null) {
            return null;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Follows the Binder wire format: the interface token goes first, then transaction
            // code 1 is sent. readException rethrows any error the service wrote into the reply
            // before the ID string is read.
            data.writeInterfaceToken(
                    "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            this.service.transact(1, data, reply, 0);
            reply.readException();
            advertisingId = reply.readString();
        } catch (Exception e) {
            // Should not happen here.
        } finally {
            try {
                reply.recycle();
                data.recycle();
            } catch (Exception e) {
                // should not happen here.
            }
        }
        return advertisingId;
    }

    public boolean queryLimitAdTracking() {
        if (this.service == null)
            return false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(
                    "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            // Transaction code 2 takes one int argument, written here as 1. The reply's int is
            // read as a boolean, where non-zero means tracking is limited.
            data.writeInt(1);
            this.service.transact(2, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } catch (Exception e) {
            // Should not happen here.
        } finally {
            // The finally block recycles both parcels even when the try block returns, so they go
            // back to the pool before the result reaches the caller.
            reply.recycle();
            data.recycle();
        }
        return false;
    }

    public volatile IBinder service;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is stored before the two reads because both methods return defaults while
        // service is null. Unbinding afterwards makes each binding a single query.
        this.service = service;
        AdvertisingIdClientHelper.advertisingId = readAdvertisingId();
        isLimitAdTracking = queryLimitAdTracking();
        this.unbindAdService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing the binder makes any later read return its default instead of calling a dead
        // service.
        this.service = null;
    }

}
