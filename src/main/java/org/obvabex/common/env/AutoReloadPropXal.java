/*
 * Same as AutoReloadProp but passes isXal true; it registers for cloud file updates, and
 * addAutoReload is a no-op in PropFileImpl.
 */
package org.obvabex.common.env;

import android.content.Context;

@Deprecated
public class AutoReloadPropXal extends PropFileImpl {
    public AutoReloadPropXal(Context context, String fileName) {
        super(context, fileName, null, true);
        addAutoReload(fileName, this);
    }

    public AutoReloadPropXal(Context context, String fileName, String assetsCharsetName) {
        super(context, fileName, assetsCharsetName, true);
        addAutoReload(fileName, this);
    }
}
