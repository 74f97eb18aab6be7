/*
 * Builds a long toast with a custom layout whose title and body are string resources formatted
 * with the updated app's name.
 */
package nox.toast;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.miralor.R;
import com.miralor.data.NoxInfo;

import nox.util.AppInfoProvider;

public class AzToast extends BaseToast {

    @Override
    public Toast createToast(Context appContext, NoxInfo info) {

        Toast toast = new Toast(appContext);
        // Inflated without a parent, since a toast view has none until it is shown.
        View view = View.inflate(appContext, R.layout.nox_az_toast, null);
        TextView titleTV = view.findViewById(R.id.nox_az_toast_title);
        TextView contentTV = view.findViewById(R.id.nox_az_toast_content);

        // add name
        CharSequence name = AppInfoProvider.getAppName(appContext, info.package_name, info);
        titleTV.setText(appContext.getString(R.string.app_update_normal_install_title, name));
        contentTV.setText(appContext.getString(R.string.app_update_normal_install_content, name));

        // setup toast
        toast.setView(view);
        // Long duration; BaseToast cancels it early if another toast follows.
        toast.setDuration(Toast.LENGTH_LONG);
        return toast;

    }
}
