/*
 * Update action for user-started checks, with source "manual". When the base check refuses an
 * update, it clears stored update info for non-plugin updates and shows an already-latest toast.
 * Otherwise onUpdate opens the update dialog directly, bypassing BaseUpdateAction's routing.
 */
package com.miralor.core;

import android.annotation.SuppressLint;
import android.content.Context;

import com.miralor.NoxUpdateAction;
import com.miralor.data.NoxInfo;
import com.miralor.update.UpdateInfoStore;

import nox.toast.ToastHelper;
import nox.update.UpdateDialogActivity;

@SuppressLint("LongLogTag")
public class ManualUpdateAction extends NoxUpdateAction {

    public ManualUpdateAction(Context context) {
        super(context, "manual");
    }

    @Override
    public boolean canUpdate(NoxInfo updateInfo) {
        boolean allowed = super.canUpdate(updateInfo);
        if (!allowed) {
            // A null info skips the clear but still reaches the toast call.
            if (updateInfo != null && !updateInfo.isPluginUpdate()) {
                UpdateInfoStore.clear(context, updateInfo.package_name);
            }
            ToastHelper.showAlreadyLatestToast(context, updateInfo);
        }
        return allowed;
    }

    @Override
    public void onUpdate(NoxInfo updateInfo) {
        UpdateDialogActivity.launch(context, updateInfo, getSource());
    }
}
