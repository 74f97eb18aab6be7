/*
 * Shows one toast at a time: a static weak reference tracks the last toast so showToast can cancel
 * it before showing the next. Subclasses override createToast for a custom view, or getMessage for
 * plain text.
 */
package nox.toast;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.CallSuper;

import com.miralor.INoxToast;
import com.miralor.data.NoxInfo;

import java.lang.ref.WeakReference;

public abstract class BaseToast implements INoxToast {

    /**
     * Shared by every subclass. It is weak, so an old toast can be collected, and then nothing is
     * cancelled.
     */
    public static WeakReference<Toast> lastToast = new WeakReference<Toast>(null);

    @Override
    @CallSuper
    public void showToast(Context appContext, NoxInfo info) {
        // cancel last
        Toast lastToastRef = lastToast.get();
        if (lastToastRef != null) {
            lastToastRef.cancel();
        }

        // create new
        Toast ts = createToast(appContext, info);
        lastToast = new WeakReference<Toast>(ts);
        ts.show();
    }

    public Toast createToast(Context appContext, NoxInfo info) {
        String text = getMessage(appContext, info);
        return Toast.makeText(appContext, text, Toast.LENGTH_SHORT);
    }

    public String getMessage(Context appContext, NoxInfo info) {
        // The default message is empty; subclasses that keep the default createToast override
        // this.
        return "";
    }

}
