/*
 * Thin PropFileImpl subclass. The name-based constructors register for cloud file updates, the
 * five-argument one lets the caller choose, and the File one loads from disk unless the file sits
 * directly in the app files directory.
 */
package org.obvabex.common.env;

import android.content.Context;

import java.io.File;

@Deprecated
public class BasicProp extends PropFileImpl {

    public BasicProp(Context context, String fileName) {
        super(context, fileName, null, false);
    }

    public BasicProp(Context context, String fileName, String assetsCharsetName) {
        super(context, fileName, assetsCharsetName, false);
    }

    public BasicProp(Context context, File file, String assetsCharsetName) {
        super(context, file, assetsCharsetName);
    }

    public BasicProp(Context context, String fileName, String assetsCharsetName, boolean isXal,
            boolean registerCloudUpdates) {
        super(context, fileName, assetsCharsetName, isXal, registerCloudUpdates);
    }

}
