/*
 * Lists the app's storage roots as path and type pairs. The internal files folder always comes
 * first, and shared external storage is added only when it is mounted.
 */
package org.obvabex.common.utils;

import android.content.Context;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

public class StorageDeviceUtils {

    public static class StorageInfo {
        public enum StorageType { INTERNAL, EXTERNAL }

        public final String path;
        public final StorageType type;

        public StorageInfo(String path, StorageType type) {
            this.path = path;
            this.type = type;
        }
    }

    /** The app's internal files folder and, when mounted, the shared external storage. */
    public static List<StorageInfo> getAllStorageDeviceInfo(Context context) {
        List<StorageInfo> list = new ArrayList<>();
        // The internal entry is always present, so the list is never empty.
        list.add(new StorageInfo(context.getFilesDir().getAbsolutePath(), StorageInfo.StorageType.INTERNAL));
        // Only MEDIA_MOUNTED counts; a read-only mount has a different state and is left out.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            list.add(new StorageInfo(Environment.getExternalStorageDirectory().getAbsolutePath(),
                    StorageInfo.StorageType.EXTERNAL));
        }
        return list;
    }
}
