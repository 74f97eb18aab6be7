/*
 * Runs one permission request and delivers its result. The request id, request code and permission
 * names arrive as intent extras, and the permissions are asked for once. When the answer comes
 * back, the grant state is stored through PermissionUtils, the denied names are collected, and the
 * target is taken out of RequestRegistry. The result then goes to an IResultCallback, a
 * PermissionResult or an annotated object, after which the activity finishes.
 */
package org.obleren.prm;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.obleren.prm.anno.PermissionAccess;
import org.obleren.prm.anno.PermissionDeny;
import org.obleren.prm.anno.PermissionNoReminder;

/**
 * Translucent activity that asks for the permissions of one request and hands the result to the
 * target kept in {@link RequestRegistry}.
 */
public class PermissionActivity extends Activity {
    /**
     * Key of the target in RequestRegistry; it is -1 when the extra is absent, and such an id
     * finds no target.
     */
    public long requestId;
    /**
     * Compared with the value of the result annotations; it is 0 when the extra is absent.
     */
    public int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestId = getIntent().getLongExtra(RequestRegistry.EXTRA_REQUEST_ID, -1L);
        requestCode = getIntent().getIntExtra(RequestRegistry.EXTRA_REQUEST_CODE, 0);
        String[] permissions = getIntent().getStringArrayExtra(RequestRegistry.EXTRA_PERMISSIONS);
        // With nothing to ask for, the activity closes without touching the registry.
        if (permissions == null) {
            finish();
            return;
        }
        // A recreated activity has saved state, so it does not send a second request.
        if (savedInstanceState == null) {
            // The fixed code 1 is ignored on return; the requestCode field is what selects the
            // callbacks.
            requestPermissions(permissions, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(code, permissions, grantResults);
        // The results are stored before dispatch so that shouldShowRequestPermissionRationable in
        // dispatch reads the new state.
        PermissionUtils.recordResults(this, permissions, grantResults);
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A name without a matching grant entry counts as denied: with 3 names and 2 results,
            // the third is denied. Empty arrays give no denials, so accept runs with an empty
            // array.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // Removing the target means it gets at most one dispatch. An unknown id gives null, which
        // matches no instanceof test and makes callbackAnnotation return early.
        dispatch(RequestRegistry.getInstance().remove(requestId), permissions,
                denied.toArray(new String[0]));
        finish();
    }

    /**
     * All granted: accept with every permission; otherwise the denied ones, split into those
     * denied for good and the others, as the request's own callback does.
     */
    public void dispatch(Object target, String[] permissions, String[] denied) {
        // A callback from another process gets a plain accept or deny, without the split into
        // permissions denied for good.
        if (target instanceof IResultCallback) {
            try {
                if (denied.length == 0) {
                    ((IResultCallback) target).accept(permissions);
                } else {
                    ((IResultCallback) target).deny(denied);
                }
            } catch (RemoteException e) {
                // the requesting process is gone
            }
            return;
        }
        if (denied.length == 0) {
            if (target instanceof PermissionResult) {
                if (((PermissionResult) target).getTermination() == 0) {
                    ((PermissionResult) target).accept(permissions);
                }
            } else {
                PermissionUtils.callbackAnnotation(target, requestCode, PermissionAccess.class, permissions);
            }
            return;
        }
        List<String> noRemind = new ArrayList<>();
        List<String> rationable = new ArrayList<>();
        for (String permission : denied) {
            // A stored 1 means denied for good; any other value goes to the permissions that may
            // still be asked for.
            if (PermissionUtils.shouldShowRequestPermissionRationable(this, permission) == 1) {
                noRemind.add(permission);
            } else {
                rationable.add(permission);
            }
        }
        boolean terminated = false;
        if (!noRemind.isEmpty()) {
            String[] array = noRemind.toArray(new String[0]);
            if (target instanceof PermissionResult) {
                ((PermissionResult) target).rejectNoRemind(array);
                // rejectNoRemind can set a termination; when it is nonzero, deny is skipped. For
                // example, with A stored as 1 and B as 0, rejectNoRemind gets [A] and deny gets
                // [B] unless termination is now set.
                terminated = ((PermissionResult) target).getTermination() != 0;
            } else {
                PermissionUtils.callbackAnnotation(target, requestCode, PermissionNoReminder.class, array);
            }
        }
        if (!rationable.isEmpty()) {
            String[] array = rationable.toArray(new String[0]);
            if (target instanceof PermissionResult) {
                if (!terminated) {
                    ((PermissionResult) target).deny(array);
                }
            } else {
                // Annotated targets get both callbacks, with no termination check.
                PermissionUtils.callbackAnnotation(target, requestCode, PermissionDeny.class, array);
            }
        }
    }
}
