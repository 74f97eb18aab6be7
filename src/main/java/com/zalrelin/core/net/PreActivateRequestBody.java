/*
 * Builds the plain JSON payload for the pre-activation request. It carries the package name and
 * first install time, channel id, OS release, SDK level, manufacturer, platform and language. It
 * adds the MCC-derived country, the upgrade flag, the stored selected country and any requested
 * types. FantasyRequestBody encrypts the payload, and getServerUrl resolves the address from
 * FantasyConfig. setRequestType must be called before the body is built for types to be sent.
 */
package com.zalrelin.core.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zalrelin.core.FantasyConfig;
import com.zalrelin.core.FantasyCore;
import com.zalrelin.core.FantasyHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.obvabex.common.utils.FantasyPref;
import org.obvabex.common.utils.MccUtil;
import org.obvabex.common.utils.PackageInfoUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galsatia.exception.ZeusRequestBuildFailException;

@SuppressLint("LongLogTag")
public class PreActivateRequestBody extends FantasyRequestBody {

    public static final String TAG = "Fantasy.PreActivateRequestBody";

    /**
     * Null until setRequestType runs; each call replaces the previous list.
     */
    public List<String> mTypes;

    public PreActivateRequestBody(Context context) {
        super(context, new String(new byte[]{}));
    }

    /**
     * <b>Sets request type.</b>
     *
     * @param tags String types
     */
    public void setRequestType(String... tags) {
        // For example, setRequestType("a", "b") later yields "types": ["a","b"]; a call with no
        // arguments leaves the list empty, so the field is left out.
        mTypes = new ArrayList<String>();
        Collections.addAll(mTypes, tags);
    }

    @Override
    public String getServerUrl() {
        return FantasyConfig.getPreActivateUrl(getContext());
    }

    @Override
    public byte[] onBuildBody() throws ZeusRequestBuildFailException {
        JSONObject jsonObject = new JSONObject();
        try {
            String packageName = getContext().getPackageName();
            // When the package name is empty, both the package name and the install time are left
            // out.
            if (!TextUtils.isEmpty(packageName)) {
                jsonObject.put(NetParams.PACKAGE_NAME, packageName);
                jsonObject.put(NetParams.INSTALL_TIME,
                        PackageInfoUtil.getPackageFirstInstallTime(getContext(), packageName));
            }

            jsonObject.put(NetParams.CHANNEL_ID, FantasyCore.getInstance().getChannelId());
            jsonObject.put(NetParams.OS_VERSION, Build.VERSION.RELEASE);
            jsonObject.put(NetParams.SDK_LEVEL, Build.VERSION.SDK_INT);
            jsonObject.put(NetParams.MANUFACTURER, Build.MANUFACTURER);
            jsonObject.put(NetParams.PLATFORM, "android");

            String language = FantasyHelper.getLocalLanguage(getContext());
            jsonObject.put(NetParams.LANGUAGE, language);
            jsonObject.put(NetParams.MCC_CODE, MccUtil.getMccCountryCode(getContext()));

            jsonObject.put(NetParams.IS_UPGRADE, FantasyCore.getInstance().isOldUser());

            // The empty default means a selected country that was never stored leaves the field
            // out.
            String selectedCountry = FantasyPref.getString(getContext(),
                    "p_k_selected_coun", "");
            if (!TextUtils.isEmpty(selectedCountry)) {
                // Sent lowercased, so a stored "US" goes out as "us".
                jsonObject.put(NetParams.SELECTED_COUNTRY, selectedCountry.toLowerCase());
            }

            if (mTypes != null && !mTypes.isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                for (String type : mTypes) {
                    jsonArray.put(type);
                }
                jsonObject.put("types", jsonArray);
            }

        } catch (JSONException e) {
        }
        return jsonObject.toString().getBytes();
    }
}
