/*
 * Shows the update dialog from any context by keeping the dialog's data in a static map and
 * starting a translucent activity that picks it up. launchWithActions stores an Entry under a
 * fresh token and puts the token into the intent. onCreate removes that entry and checks that the
 * config still allows a dialog. It then shows the dialog through DialogFactory and finishes when
 * the dialog is dismissed or fails to show; on success it records the show time and reports it.
 * launch gets its click action from chooseAction.
 */
package nox.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.miralor.INoxAction;
import com.miralor.INoxReporter;
import com.miralor.core.BaseUpdateAction;
import com.miralor.core.NoxCore;
import com.miralor.data.NoxInfo;

import java.util.HashMap;
import java.util.Map;

import nox.action.OpenUrlAction;
import nox.dialog.DialogFactory;
import nox.frequency.DialogThrottle;
import nox.gp.GpInstallAction;
import nox.gp.InstallChannel;
import nox.install.InstallAction;

/**
 * Translucent activity hosting the update dialog; it finishes when the dialog goes away.
 */
public class UpdateDialogActivity extends Activity {
    public static final String EXTRA_TOKEN = "nox_dialog_token";

    /**
     * Holds everything one dialog needs: the update data, the source tag passed on to actions, the
     * click action, and an optional callback run once the dialog is showing.
     */
    public static class Entry {
        public final NoxInfo info;
        public final String source;
        public final INoxAction<Context> onClick;
        public final INoxAction<Context> onShown;

        public Entry(NoxInfo info, String source, INoxAction<Context> onClick, INoxAction<Context> onShown) {
            this.info = info;
            this.source = source;
            this.onClick = onClick;
            this.onShown = onShown;
        }
    }

    /** Dialogs waiting for their activity, keyed by the token in the launch intent. */
    public static final Map<Long, Entry> pending = new HashMap<>();
    /**
     * Only changed while holding the pending lock. It starts at 0 and is incremented before use,
     * so the first token is 1, which keeps tokens apart from the -1 default that onCreate uses
     * when the extra is missing.
     */
    public static long nextToken = 0;

    /**
     * Shows the dialog with the install route picked as the update actions do.
     */
    public static void launch(Context context, NoxInfo info, String source) {
        launchWithActions(context, info, source, chooseAction(context, info, source), null);
    }

    public static void launchWithActions(Context context, NoxInfo info, String source,
                                         INoxAction<Context> onClick, INoxAction<Context> onShown) {
        long token;
        synchronized (pending) {
            token = ++nextToken;
            pending.put(token, new Entry(info, source, onClick, onShown));
        }
        Intent intent = new Intent(context, UpdateDialogActivity.class);
        intent.putExtra(EXTRA_TOKEN, token);
        // NEW_TASK lets callers without an activity, such as a receiver or the application, start
        // this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static INoxAction<Context> chooseAction(Context context, NoxInfo info, String source) {
        // There are three routes. When Play cannot handle the update, chooseByDeepLink picks
        // between the deep-link action and a direct InstallAction. When an official URL is set and
        // InstallChannel reports a China non-Play install, that URL is opened. Otherwise
        // chooseByDeepLink picks between the deep link and GpInstallAction.
        if (!InstallChannel.canUpdateViaGp(context, info)) {
            return BaseUpdateAction.chooseByDeepLink(BaseUpdateAction.deepLinkAction(info),
                    new InstallAction(info, false, source), info);
        }
        String officialUrl = NoxCore.getInstance().getConfig().getOfficialUrl();
        if (!TextUtils.isEmpty(officialUrl) && InstallChannel.isChinaNonPlayInstall(context)) {
            return new OpenUrlAction(officialUrl, info, source);
        }
        return BaseUpdateAction.chooseByDeepLink(BaseUpdateAction.deepLinkAction(info),
                new GpInstallAction(info, source), info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Entry entry;
        synchronized (pending) {
            // Removing the entry instead of reading it means each entry serves one activity only.
            // A recreated activity or a missing token gets null and finishes.
            entry = pending.remove(getIntent().getLongExtra(EXTRA_TOKEN, -1L));
        }
        if (entry == null || NoxCore.getInstance().getConfig() == null
                || !NoxCore.getInstance().getConfig().isCurrentCanShowDialog(this)) {
            finish();
            return;
        }
        final INoxAction<Context> onClick = entry.onClick;
        // The click wrapper returns false when no click action was given; the second action always
        // returns true.
        Dialog dialog = DialogFactory.showDialog(this, entry.info, entry.source, new INoxAction<Context>() {
            @Override
            public boolean call(Context ctx) {
                return onClick != null && onClick.call(ctx);
            }
        }, new INoxAction<Context>() {
            @Override
            public boolean call(Context ctx) {
                return true;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        // If DialogFactory returns a dialog that is not showing, the activity finishes at once
        // instead of staying open as an empty translucent screen.
        if (!dialog.isShowing()) {
            finish();
            return;
        }
        // The throttle time, the onShown callback and the reporter are only updated once the
        // dialog is actually showing.
        DialogThrottle.recordDialogTime(this, entry.info);
        if (entry.onShown != null) {
            entry.onShown.call(getApplicationContext());
        }
        INoxReporter reporter = NoxCore.getInstance().getConfig().getNoxReporter();
        if (reporter != null) {
            reporter.onPopUpdateDialog();
        }
    }
}
