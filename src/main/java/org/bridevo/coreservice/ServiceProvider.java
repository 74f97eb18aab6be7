/*
 * Serves as a content provider whose only working entry is call with method "gs". That call
 * returns a Bundle holding the process's single CoreService binder under key "bd". Query, insert,
 * update, delete and getType return null or 0. onCreate marks the hosting process as local for
 * CoreServiceManager and installs SharedPref before any call arrives. getAuthority derives the
 * authority from the package name, so each host app has its own.
 */
package org.bridevo.coreservice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.bridevo.sharedpref.SharedPref;

/**
 * Hands the core service binder to any process through call("gs"); its own process looks
 * services up locally.
 */
public class ServiceProvider extends ContentProvider {

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".bridevo.coreservice";
    }

    @Override
    public boolean onCreate() {
        CoreServiceManager.sIsLocalProcess = true;
        SharedPref.install(getContext());
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"gs".equals(method)) {
            return null;
        }
        Bundle result = new Bundle();
        ICoreService cs = ServiceRegistry2.getCoreService(getContext());
        // The binder is stored directly when CoreServiceManager.canBundleBinder allows it;
        // otherwise it is wrapped in a BinderParcel, so the "bd" value can be either type.
        if (CoreServiceManager.canBundleBinder()) {
            result.putBinder("bd", cs.asBinder());
        } else {
            result.putParcelable("bd", new BinderParcel(cs.asBinder()));
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
