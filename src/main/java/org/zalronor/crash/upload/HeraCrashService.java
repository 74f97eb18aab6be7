/*
 * Started service that reads an UploadBean from the "upload_bean" extra, runs CrashUploader on a
 * background "hera-upload" thread, broadcasts the outcome through sendResult, then stops itself
 * for that start id. A start with no intent or no bean stops at once.
 */
package org.zalronor.crash.upload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs in the "org.zalronor.crash" process: uploads what the intent's UploadBean names, then
 * broadcasts "org.zalronor.crashguard.check" with the result and the asking process.
 */
public class HeraCrashService extends Service {

    public static final String ACTION_CHECK = "org.zalronor.crashguard.check";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final UploadBean bean = intent == null ? null : (UploadBean) intent.getSerializableExtra("upload_bean");
        if (bean == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String process = intent.getStringExtra("process");
        // The upload blocks on the network, so it runs off the main thread, where onStartCommand
        // is called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = new CrashUploader(HeraCrashService.this, bean).upload();
                sendResult(HeraCrashService.this, result, process);
                // stopSelf(startId) stops the service only if no later start has arrived, so
                // overlapping starts each finish their own upload.
                stopSelf(startId);
            }
        }, "hera-upload").start();
        return START_NOT_STICKY;
    }

    public static void sendResult(Context context, boolean result, String process) {
        Intent done = new Intent(ACTION_CHECK);
        // setPackage limits the broadcast to receivers in this app's own package.
        done.setPackage(context.getPackageName());
        done.putExtra("result", result);
        done.putExtra("process", process);
        context.sendBroadcast(done);
    }
}
