/*
 * Builds the broadcast PendingIntents behind the update notification's buttons and its removal.
 * Each factory method fixes a type tag and a request code, and create packs the type, package
 * name, show id and source into a package-limited broadcast on this app's own action string.
 * UpdateActionReceiver registers for that action and reads the values back through the same EXTRA_
 * keys.
 */
package nox.update;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

import com.miralor.data.NoxInfo;

/**
 * Broadcasts of the update notification, handled by {@link UpdateActionReceiver}.
 */
public class NotificationIntents {
    public static final String TYPE_DEEP_LINK = "dp";
    public static final String TYPE_GP = "gp";
    public static final String TYPE_INSTALL = "install";
    public static final String TYPE_OFFICIAL = "official";
    public static final String TYPE_CANCEL = "cancel";

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_PKG = "pkg";
    public static final String EXTRA_SHOW_ID = "show_id";
    public static final String EXTRA_SOURCE = "src";

    /**
     * The app's package name is put in front so the action is distinct for each host app. The
     * receiver's filter calls this same method, so sender and receiver always agree.
     */
    public static String getAction(Context context) {
        return context.getPackageName() + ".nox.NOTIFICATION_ACTION";
    }

    public static PendingIntent createDeepLinkIntent(Context context, NoxInfo info, long showId, String source) {
        return create(context, TYPE_DEEP_LINK, 1, info, showId, source);
    }

    public static PendingIntent createGpIntent(Context context, NoxInfo info, long showId, String source) {
        return create(context, TYPE_GP, 2, info, showId, source);
    }

    public static PendingIntent createInstallIntent(Context context, NoxInfo info, long showId, String source) {
        return create(context, TYPE_INSTALL, 3, info, showId, source);
    }

    public static PendingIntent createOfficialIntent(Context context, NoxInfo info, long showId, String source) {
        return create(context, TYPE_OFFICIAL, 4, info, showId, source);
    }

    public static PendingIntent createCancelIntent(Context context, NoxInfo info, long showId, String source) {
        return create(context, TYPE_CANCEL, 5, info, showId, source);
    }

    private static PendingIntent create(Context context, String type, int requestCode, NoxInfo info,
                                        long showId, String source) {
        Intent intent = new Intent(getAction(context));
        // Limiting the intent to this app's package means only receivers inside this app get the
        // broadcast.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_PKG, info.package_name);
        intent.putExtra(EXTRA_SHOW_ID, showId);
        intent.putExtra(EXTRA_SOURCE, source);
        // The request code mixes the package hash with the per-type number, so each pair of
        // package and button gets its own PendingIntent. With FLAG_UPDATE_CURRENT, a second intent
        // for the same pair replaces the extras of the first. For example, a null package name
        // hashes to 0, which gives request codes 1 to 5.
        return PendingIntent.getBroadcast(context, 31 * Objects.hashCode(info.package_name) + requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
