package org.obleren.prm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Takes permission requests from the app's other processes and runs them through
 * {@link PermissionActivity} in this one; results go back through each request's
 * {@link IResultCallback}.
 */
public class PermissionService extends Service {

    public final IServerBinder.Stub binder = new IServerBinder.Stub() {
        @Override
        public void registerCallback(long requestId, IResultCallback callback) {
            RequestRegistry.getInstance().put(requestId, callback);
        }

        @Override
        public void requestpermission(long requestId, String[] permissions) {
            startRequest(requestId, permissions);
        }
    };

    /**
     * The first request of a client comes with the bind intent.
     */
    @Override
    public IBinder onBind(Intent intent) {
        String[] permissions = intent.getStringArrayExtra(RequestRegistry.EXTRA_PERMISSIONS);
        if (permissions != null) {
            startRequest(intent.getLongExtra(RequestRegistry.EXTRA_REQUEST_ID, -1L), permissions);
        }
        return binder;
    }

    public void startRequest(long requestId, String[] permissions) {
        Intent intent = new Intent(this, PermissionActivityProvider.getActivityClass());
        intent.putExtra(RequestRegistry.EXTRA_REQUEST_ID, requestId);
        intent.putExtra(RequestRegistry.EXTRA_PERMISSIONS, permissions);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
