/*
 * Property file loaded with isXal false and registered for cloud file updates; its addAutoReload
 * call does nothing in PropFileImpl.
 */
package org.obvabex.common.env;

import android.content.Context;

@Deprecated
public class AutoReloadProp extends PropFileImpl {
    public AutoReloadProp(Context context, String fileName) {
        super(context, fileName, null, false);
        addAutoReload(fileName, this);
    }

    public AutoReloadProp(Context context, String fileName, String assetsCharsetName) {
        super(context, fileName, assetsCharsetName, false);
        addAutoReload(fileName, this);
    }
}
