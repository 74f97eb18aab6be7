/*
 * Drives the permission helper twice for the same storage permission: once answered with a denial,
 * once with a grant. It records which callback each answer reaches. Each round starts a request,
 * takes the intent that Robolectric recorded for the started activity, runs that activity and
 * feeds it the answer directly. The list must end as one deny followed by one accept.
 */
package com.miralor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obleren.prm.PermissionActivity;
import org.obleren.prm.PermissionHelper;
import org.obleren.prm.PermissionResult;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: the storage request InstallAction makes below Android 10 (on SDK 35 InstallAction downloads
 * without it), through the helper's own entry: the request activity asks, a denial reaches deny, a
 * grant reaches accept.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatePermissionTest {

    @Test
    public void deniedThenGrantedStoragePermission() {
        Application app = RuntimeEnvironment.getApplication();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The system would ask again after this denial.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        List<String> results = new ArrayList<>();
        for (int answer : new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            PermissionHelper.with(app).request(storage).result(new PermissionResult() {
                @Override public void accept(String[] permissions) {
                    results.add("accept " + permissions[0]);
                }

                @Override public void deny(String[] permissions) {
                    results.add("deny " + permissions[0]);
                }
            }).start();
            // start() only records the activity's intent, so it is taken here. Popping it each
            // round keeps the second round from reading the first round's intent.
            Intent request = shadowOf(app).getNextStartedActivity();
            PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
            // Confirms the activity itself requested the storage permission during setup, before
            // any answer is delivered.
            assertEquals(storage[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            // The result goes straight into the activity, with this round's denied or granted code
            // as the only entry.
            activity.onRequestPermissionsResult(1, storage, new int[] {answer});
        }
        // List.toString wraps entries in brackets and joins them with a comma and a space, so this
        // checks the order, deny then accept, as well as the contents.
        assertEquals("[deny " + storage[0] + ", accept " + storage[0] + "]", results.toString());
    }
}
