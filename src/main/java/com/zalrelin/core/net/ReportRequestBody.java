/*
 * Builds the report payload for a batch of FantasyModel items. It holds device and app identifiers
 * plus a results array with one object per item, carrying feature id, data id, status and update
 * time. The constructor copies the given list, so later changes to the caller's list do not reach
 * the body. An empty batch fails the build with ZeusRequestBuildFailException. FantasyRequestBody
 * encrypts the payload, the address comes from FantasyConfig's report URL, and createRequestFlags
 * returns 1.
 */
package com.zalrelin.core.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.zalrelin.core.FantasyConfig;
import com.zalrelin.core.FantasyCore;
import com.zalrelin.core.dao.FantasyModel;

import java.util.ArrayList;
import java.util.List;

import org.obvabex.common.utils.ObvabexPref;
import org.obvabex.common.utils.PackageInfoUtil;
import org.obvabex.common.utils.PhoneId;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galsatia.exception.ZeusRequestBuildFailException;

@SuppressLint("LongLogTag")
public class ReportRequestBody extends FantasyRequestBody {

    public static final String TAG = "Fantasy.ReportRequestBody";

    public List<FantasyModel> dataItems;

    public ReportRequestBody(Context context, List<FantasyModel> items) {
        super(context, new String(new byte[]{}));
        // A null items argument leaves an empty list, which makes onBuildBody fail.
        dataItems = new ArrayList<>();
        if (items != null) {
            dataItems.addAll(items);
        }
    }

    @Override
    public String getServerUrl() {
        return FantasyConfig.getReportUrl(getContext());
    }

    @Override
    public byte[] onBuildBody() throws ZeusRequestBuildFailException {
        // Checked before any JSON work, so an empty batch is never sent.
        if (dataItems.isEmpty()) {
            throw new ZeusRequestBuildFailException("Empty");
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // android id
            String androidId = PhoneId.getAndroidId(getContext());
            // The Android id field is always present and holds an empty string when no id is
            // available, whereas the client id below is added only when non-empty.
            jsonObject.put(NetParams.ANDROID_ID, TextUtils.isEmpty(androidId) ? "" : androidId);
            // fantasy client id
            String clientId = ObvabexPref.getTLVClientId(getContext(), null);
            if (!TextUtils.isEmpty(clientId)) {
                jsonObject.put(NetParams.CLIENT_ID, clientId);
            }
            //channel id
            jsonObject.put(NetParams.CHANNEL_ID, FantasyCore.getInstance().getChannelId());
            //package name
            String packageName = getContext().getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                jsonObject.put(NetParams.PACKAGE_NAME, packageName);
                jsonObject.put(NetParams.INSTALL_TIME,
                        PackageInfoUtil.getPackageFirstInstallTime(getContext(), packageName));
            }

            //data items
            jsonObject.put(NetParams.RESULTS, buildDataItems());
        } catch (JSONException e) {

        }

        return jsonObject.toString().getBytes();
    }

    /**
     * Keeps the order of dataItems: three models produce three objects in the same order. A put
     * failure leaves that item's object partial, but it is still added.
     */
    private JSONArray buildDataItems() {
        JSONArray jsonArray = new JSONArray();
        for (FantasyModel model : dataItems) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("f_id", model.featureId);
                jsonObject.put("d_id", model.dataId);
                jsonObject.put("status", model.status);
                jsonObject.put("upd_time", model.updateTime);
            } catch (JSONException e) {

            }
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    @Override
    public long createRequestFlags() {
        // Overrides the base request's flags with the fixed value 1 for this request.
        return 1L;
    }

}
