/*
 * Builds the device bind request. The short constructor fills in the app id from PushConstants, sp
 * "fcm", platform "android" and the bind path on the configured push host, then delegates to the
 * full constructor. composeJsonData serializes these fields, a timestamp and the ext parameters
 * into a UTF-8 JSON body, which the base class gzips. Cookies are not used.
 */
package com.peltevio.sdk.push.request;

import android.content.Context;

import com.peltevio.sdk.push.PushConstants;
import com.peltevio.sdk.push.PushSdkProp;
import com.peltevio.sdk.push.response.PushResponse;
import com.peltevio.sdk.push.response.ResponseListener;
import com.peltevio.sdk.push.response.ResponseObject;
import com.peltevio.sdk.push.utils.ParamUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 设备绑定请求封装类
 */
public class PushBindRequest extends BaseJsonRequestWithFilter {
    public static final String TAG = "push.w.bind";
    public String mRegistrationId = null;
    public int mAppId = 0;
    public String mSp = null;
    public String mClientId = null;
    public String mPlatform = null;
    public static final String PARAM_REGISTRATIONID = "registrationId";
    public static final String PARAM_APPID = "appId";
    public static final String PARAM_SP = "sp";
    public static final String PARAM_PLATFORM = "platform";
    public static final String PARAM_CLIENTID = "clientId";

    public PushBindRequest(Context pContext, String pClientId, String pRegistrstionId,
                           ResponseListener<ResponseObject> listener,
                           PushResponse.ErrorListener errorListener) {
        this(pContext, pClientId, pRegistrstionId, PushConstants.PushSystem.getAppId(),
                "fcm",
                "android",
                PushSdkProp.getInstance().getPushServerHost() + "broadcast/binddevice",
                listener, errorListener);
    }

    public PushBindRequest(Context pContext, String pClientId,
                           String pRegistrstionId, int pAppId,
                           String pSp, String pPlatform,String pRequestUrl,
                           ResponseListener<ResponseObject> listener,
                           PushResponse.ErrorListener errorListener) {
        // Passes 1, which is Method.POST, as the method.
        super(pContext, 1, pRequestUrl, listener, errorListener);
        mRegistrationId = pRegistrstionId;
        mAppId = pAppId;
        mClientId = pClientId;
        mSp = pSp;
        mPlatform = pPlatform;
        // Records the registration id and sp in the status Bundle so they travel with the request.
        this.getStatusObject().putString("status_key_conn", mRegistrationId);
        this.getStatusObject().putString("status_key_sp", mSp);
    }

    @Override
    public byte[] composeJsonData() {
        JSONObject ojb = new JSONObject();
        try {
            ojb.put(PARAM_REGISTRATIONID, mRegistrationId);
            // The app id is sent as a string; for example, 12 becomes "12".
            ojb.put(PARAM_APPID, String.valueOf(mAppId));
            ojb.put(PARAM_SP, mSp);
            ojb.put(PARAM_PLATFORM, mPlatform);
            // putOpt leaves clientId out of the body when it is null instead of failing.
            ojb.putOpt(PARAM_CLIENTID, mClientId);
            // Uses the timestamp fixed on the first compose, so rebuilding the body keeps it
            // unchanged.
            ojb.put("timestamp", super.initTimeStamp());
            ojb.put("ext", ParamUtil.getExtParams(this.mContext));
        } catch (JSONException e) {
            // keep whatever fields were added so far
        }
        byte[] rtn = null;
        try {
            rtn = ojb.toString().getBytes(super.getEncodeingCharset());
        } catch (Exception e) {
            // fall back to an empty JSON body below
        }
        // A charset failure yields the two-byte body {} rather than null.
        return rtn == null ? "{}".getBytes() : rtn;
    }

    @Override
    public String getZipType() {
        // Always gzip, ignoring the shared sZipType, so getBody compresses whenever isZip is true
        // and the headers carry Content-Encoding gzip.
        return "gzip";
    }

    @Override
    public boolean useCookie () {
        return false;
    }
}
