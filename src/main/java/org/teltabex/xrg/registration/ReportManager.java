/*
 * Singleton that drives activation. init sets up once: two receivers that other apps cannot reach
 * (one for report, main-activity-start and connectivity broadcasts, one for activation results),
 * the two id checkers, and an "init_start_bn" report broadcast. The instance report queues a
 * request on the single worker. On a good answer it stores the client id, token and server time,
 * broadcasts ACTION_ACTIVATED with whether this was the first id, and broadcasts "reg_success".
 * flush queues the user-tag fetch on the same worker, behind any queued reports. The static report
 * and onMainActivityStart only broadcast intents limited to this package, which ActionReceiver
 * handles.
 */
package org.teltabex.xrg.registration;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.galsatia.ZeusNetworkLayer;
import org.galsatia.ZeusRequestResult;
import org.galsatia.parser.FlatBufferParser;
import org.obvabex.common.XalContext;
import org.obvabex.common.impl.BaseXalContext;
import org.obvabex.common.impl.RegistrationHelper;
import org.obvabex.common.utils.TelephonyUtil;
import org.teltabex.xrg.TeltabexActivateConfigBuilder;
import org.teltabex.xrg.receiver.ActivateListenerReceiver;
import org.teltabex.xrg.schema.DeviceRecordTable;
import org.teltabex.xrg.schema.RootTable;
import org.teltabex.xut.TeltabexUserTagSDK;

/**
 * Activates the device at the activation server: posts the device record, keeps the client id,
 * token and server time it answers with, then tells the listener and fetches the user tags.
 */
public class ReportManager {

    /**
     * Both actions are matched only within this package: the intents set the package and the
     * receiver is not exported.
     */
    public static final String ACTION_REPORT = "fc709be0-fede-4426-ad4f-6e29c66.e5b18";
    public static final String ACTION_MAIN_ACTIVITY_START = "051df83b-10f2-46bf-91dc-d141e6e36.fdd";

    private static final ReportManager INSTANCE = new ReportManager();

    public Context context;
    public TeltabexActivateConfigBuilder builder;
    public ActionReceiver actionReceiver;
    public ActivateListenerReceiver activateReceiver;
    /**
     * Keeping the checkers in this list keeps them, and the preferences they listen on, reachable
     * for the life of the process.
     */
    public final List<IdChecker> idCheckers = new ArrayList<>();
    public final DeviceInfo deviceInfo = new DeviceInfo();
    // One worker, so reports never run at the same time.
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    /**
     * The context check under the lock makes setup run once; later calls only swap the builder,
     * which queued tasks read when they run.
     */
    public synchronized void init(TeltabexActivateConfigBuilder builder) {
        this.builder = builder;
        if (context != null) {
            return;
        }
        context = BaseXalContext.getContext();

        actionReceiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter(ACTION_REPORT);
        filter.addAction(ACTION_MAIN_ACTIVITY_START);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Not exported: other apps cannot send to it, while system broadcasts such as the
        // connectivity change still arrive.
        ContextCompat.registerReceiver(context, actionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        activateReceiver = new ActivateListenerReceiver();
        ContextCompat.registerReceiver(context, activateReceiver,
                new IntentFilter(ActivateListenerReceiver.ACTION_ACTIVATED), ContextCompat.RECEIVER_NOT_EXPORTED);

        // start calls onIdChanged at once, so a checker whose id is missing starts polling on its
        // own thread right here.
        idCheckers.add(new DeviceIdChecker());
        idCheckers.add(new ShumengIdChecker());
        for (IdChecker checker : idCheckers) {
            checker.start(context);
        }
        // Sent after both registrations so that ActionReceiver is already listening for this first
        // report broadcast.
        report("init_start_bn", "");
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Sends the device record unless the device is already registered and force is not set.
     */
    public void report(final String reason, final boolean force) {
        // Checked again inside the task, because activation may finish while the task waits: of
        // two non-forced reports queued before activation, the second sees registered() and stops.
        if (builder == null || (!force && XalContext.registered())) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!force && XalContext.registered()) {
                    return;
                }
                // A null or empty host gives a null URL and nothing is sent; the base builder
                // returns null hosts, so a subclass must supply one.
                String url = join(builder.getActivateServerHost(), builder.getActivateServerPath());
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                // Read before the client id is stored below, so it tells whether the device was
                // unregistered before this answer.
                boolean first = !XalContext.registered();
                RegRequest request = new RegRequest(context, "xrg", url, builder.getAppId(), reason, force);
                ZeusRequestResult<DeviceRecordTable> result =
                        new ZeusNetworkLayer<>(context, request, new RecordParser(context)).execute();
                DeviceRecordTable record = result.obj;
                // An error code, no record or an empty name leaves the stored id, token and time
                // unchanged; a later report tries again.
                if (result.zeusErrorCode != 0 || record == null || TextUtils.isEmpty(record.name())) {
                    return;
                }
                RegistrationHelper.setClientId(record.name());
                RegistrationHelper.saveToken(record.serial());
                RegistrationHelper.setActivateServerTime(record.timestamp());

                // The listener is reached by broadcast to the receiver registered in init, so it
                // runs on the main thread, not on this worker.
                Intent intent = new Intent(ActivateListenerReceiver.ACTION_ACTIVATED);
                intent.setPackage(context.getPackageName());
                intent.putExtra(ActivateListenerReceiver.EXTRA_FIRST, first);
                context.sendBroadcast(intent);
                report("reg_success", "");
            }
        });
    }

    /**
     * Runs after each burst of reports: once registered, refreshes the user tags.
     */
    public void flush() {
        // Tags are fetched only for a registered device with a user-tag host set.
        if (builder == null || !XalContext.registered()) {
            return;
        }
        final String url = join(builder.getUserTagServerHost(), builder.getUserTagServerPath());
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The fetch blocks the single worker, so later reports wait until it ends.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                TeltabexUserTagSDK.fetch(context, url, builder.getAppId());
            }
        });
    }

    /**
     * Uses BaseXalContext's context, so it can be called before init, but nothing receives the
     * broadcast until init registers ActionReceiver.
     */
    public static void report(String action, String data) {
        Context ctx = BaseXalContext.getContext();
        Intent intent = new Intent(ACTION_REPORT);
        intent.setPackage(ctx.getPackageName());
        intent.putExtra("extra_action_name", action);
        intent.putExtra("extra_action_data", data);
        ctx.sendBroadcast(intent);
    }

    public static void onMainActivityStart(String data) {
        Context ctx = BaseXalContext.getContext();
        Intent intent = new Intent(ACTION_MAIN_ACTIVITY_START);
        intent.setPackage(ctx.getPackageName());
        intent.putExtra("extra_action_data", data);
        ctx.sendBroadcast(intent);
    }

    /**
     * An empty host gives null; a null path gives the host alone; otherwise plain concatenation,
     * e.g. "hostA" and "/p" give "hostA/p".
     */
    private static String join(String host, String path) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        return path == null ? host : host + path;
    }

    public static class DeviceInfo {
        /**
         * The device id that the telephony helper keeps in its preferences, once it has one.
         */
        public List<String> getPhoneIdList() {
            // Reads the telephony helper's preferences on every call, so the list has zero or one
            // entries and reflects the current stored id.
            Context ctx = BaseXalContext.getContext();
            String id = ctx.getSharedPreferences(TelephonyUtil.getSharePrefName(ctx), Context.MODE_PRIVATE)
                    .getString(TelephonyUtil.DEVICE_ID, null);
            List<String> ids = new ArrayList<>();
            if (!TextUtils.isEmpty(id)) {
                ids.add(id);
            }
            return ids;
        }
    }

    public static class RecordParser extends FlatBufferParser<DeviceRecordTable> {
        public RecordParser(Context context) {
            super(context);
        }

        @Override
        public DeviceRecordTable onParse(ByteBuffer bb) {
            // The answer's root is a RootTable; the device record is its container field.
            return RootTable.getRootAsRootTable(bb).container();
        }
    }
}
