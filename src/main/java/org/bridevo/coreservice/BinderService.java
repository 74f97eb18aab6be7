package org.bridevo.coreservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound fallback for the core service, in the same process as ServiceProvider.
 */
public class BinderService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return ServiceRegistry2.getCoreService(this).asBinder();
    }
}
