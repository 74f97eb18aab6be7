/*
 * Builds the Bundle payloads for event logging, one factory per event kind, each setting action_s
 * plus a fixed set of keys. Keys ending in _s hold strings, so ids, codes and versions are turned
 * into text with String.valueOf. Keys ending in _l hold numbers stored as long or int depending on
 * the method. UpdateManager, for one, passes these bundles to EventLogger2.logEvent.
 */
package nox.install2;

import android.os.Bundle;

public class EventBundles {

    /**
     * Generic event with a caller-chosen action and free text; null arguments are stored as null
     * values under their keys.
     */
    public static Bundle actionBundle(String action, String text) {
        Bundle bundle = new Bundle();
        bundle.putString("action_s", action);
        bundle.putString("text_s", text);
        return bundle;
    }

    /**
     * action_s is fixed to imageload, and the action parameter goes into text_s instead. For
     * example, id 42 with resultCode 0 gives id_s "42" and result_code_s "0".
     */
    public static Bundle imageLoadBundle(long id, String action, int resultCode) {
        Bundle bundle = new Bundle();
        bundle.putString("id_s", String.valueOf(id));
        bundle.putString("action_s", "imageload");
        bundle.putString("result_code_s", String.valueOf(resultCode));
        bundle.putString("text_s", action);
        return bundle;
    }

    /**
     * Parameter names differ from keys: viewName goes to from_source_s, target to
     * to_destination_s, posId to trigger_s and bannerId to text_s. versionCode and installType are
     * stored as strings.
     */
    public static Bundle clickBundle(long id, String viewName, String target, String type, String posId, int resultCode,
                                     String bannerId, int versionCode, String pkgName, int installType) {
        Bundle bundle = new Bundle();
        bundle.putString("id_s", String.valueOf(id));
        bundle.putString("action_s", "click");
        bundle.putString("from_source_s", viewName);
        bundle.putString("type_s", type);
        bundle.putString("to_destination_s", target);
        bundle.putString("trigger_s", posId);
        bundle.putString("result_code_s", String.valueOf(resultCode));
        bundle.putString("text_s", bannerId);
        bundle.putString("version_code_s", String.valueOf(versionCode));
        bundle.putString("package_name_s", pkgName);
        bundle.putString("install_type_s", String.valueOf(installType));
        return bundle;
    }


    /**
     * take_l is put as a long, but apk_count_l, file_count_l and can_updated_l are put as ints, so
     * readers must fetch them with getInt. hasUpdated is encoded as 1 or 0; UpdateManager sends
     * type, -1 and zeros for a failed check.
     */
    public static Bundle updateEndBundle(String type, int resultCode, long taskDuration, int apkCount, boolean hasUpdated, int fileCount) {
        Bundle bundle = new Bundle();
        bundle.putString("action_s", "end");
        bundle.putString("type_s", type);
        bundle.putString("result_code_s", String.valueOf(resultCode));

        bundle.putLong("take_l", taskDuration);
        bundle.putInt("apk_count_l", apkCount);
        bundle.putInt("file_count_l", fileCount);
        bundle.putInt("can_updated_l", hasUpdated ? 1 : 0);
        return bundle;
    }

    /**
     * Marks the end of a task; errorDesc is stored under reason_s and resultCode as text.
     */
    public static Bundle endReportBundle(long id, String type, String reportFrom, String refUrl, int resultCode,
                                         String errorDesc) {
        Bundle bundle = new Bundle();
        bundle.putString("action_s", "end");
        bundle.putString("type_s", type);
        bundle.putString("from_source_s", reportFrom);
        bundle.putString("id_s", String.valueOf(id));
        bundle.putString("ref_url_s", refUrl);
        bundle.putString("result_code_s", String.valueOf(resultCode));
        bundle.putString("reason_s", errorDesc);
        return bundle;
    }

    /**
     * Marks the start of a task; downloadLocation and refUrl are stored as given, and versionCode
     * is turned into text.
     */
    public static Bundle startBundle(long id, String type, String reportFrom, String downloadLocation,
                                     int versionCode, String pkgName, String refUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("action_s", "start");
        bundle.putString("type_s", type);
        bundle.putString("from_source_s", reportFrom);
        bundle.putString("id_s", String.valueOf(id));

        bundle.putString("ref_url_s", refUrl);
        bundle.putString("download_location_s", downloadLocation);
        bundle.putString("version_code_s", String.valueOf(versionCode));
        bundle.putString("package_name_s", pkgName);
        return bundle;
    }

    /**
     * curVersion is widened to long for cur_version_code_l, so both version keys read back with
     * getLong.
     */
    public static Bundle upgradeBundle(String action, String defChannel, String installSource, long lastVersion, int curVersion, String pkgName) {
        Bundle bundle = new Bundle();
        bundle.putString("action_s", action);
        bundle.putString("default_apk_channel_s", defChannel);
        bundle.putString("install_source_s", installSource);
        bundle.putLong("last_version_code_l", lastVersion);
        bundle.putLong("cur_version_code_l", curVersion);
        bundle.putString("package_name_s", pkgName);
        return bundle;
    }

    /**
     * Records that a view was shown, keyed by id, source view and type.
     */
    public static Bundle showBundle(long id, String viewName, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("id_s", String.valueOf(id));
        bundle.putString("action_s", "show");
        bundle.putString("from_source_s", viewName);
        bundle.putString("type_s", type);
        return bundle;
    }

}
