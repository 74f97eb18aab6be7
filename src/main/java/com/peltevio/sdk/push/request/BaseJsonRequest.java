/*
 * Base for JSON requests: a subclass supplies the body through composeJsonData, the compression
 * type through getZipType and extra headers through getCustomizedHeaders. This class turns those
 * into the upload body and an OkHttp header set. getBody compresses only when isZip is on and
 * getZipType names a type. getHeaders declares Content-Encoding under the same two conditions, so
 * body and headers stay consistent. Listeners and a status Bundle travel with the request for use
 * on the response side.
 */
package com.peltevio.sdk.push.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.peltevio.sdk.push.mgr.UserAgent;
import com.peltevio.sdk.push.mgr.XVersion;
import com.peltevio.sdk.push.mgr.ZipManager;
import com.peltevio.sdk.push.response.PushResponse;
import com.peltevio.sdk.push.response.ResponseListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;

/**
 * @Description: Json请求封装基类
 */
public abstract class BaseJsonRequest<T> {
    public static final String TAG = "push.w.BaseJsonRequest";
    public static final String PROTOCOL_CHARSET = "UTF-8";
    /**
     * Shared by every instance: BaseJsonRequestWithFilter returns it from getZipType, so setting
     * it changes compression for all such requests that do not override getZipType.
     */
    public static String sZipType;

    /**
     * Supported request methods.
     */
    public interface Method {
        int DEPRECATED_GET_OR_POST = -1;
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int HEAD = 4;
        int OPTIONS = 5;
        int TRACE = 6;
        int PATCH = 7;
    }

    public Context mContext = null;
    public String mUrl = null;

    public ResponseListener<T> mListener = null;

    public int handlIndex = -1;
    /**
     * Compression is on by default but takes effect only when getZipType returns a non-empty type.
     */
    public boolean isZip = true;
    /**
     * Status Bundle returned by getStatusObject; subclasses put request details in it, as
     * PushBindRequest does with its registration id and sp.
     */
    public Bundle mBundle = null;

    public PushResponse.ErrorListener mErrorListener = null;

    public BaseJsonRequest(Context pContext, int method, String url, ResponseListener<T> listener, PushResponse.ErrorListener errorListener) {
        mBundle = new Bundle();
        setUrl(url);
        // Keeps the application context rather than the one passed in; pContext must not be null.
        mContext = pContext.getApplicationContext();
        setListener(listener);
        setErrorListener(errorListener);
        setHandlIndex(-1);
    }

    public abstract byte[] composeJsonData();

    public abstract boolean useCookie();

    public abstract String getObsoleteKey();

    public abstract String getObsoleteRandom();

    public abstract String getZipType();

    public int getHandlIndex() {
        return handlIndex;
    }

    public void setHandlIndex(int handlIndex) {
        this.handlIndex = handlIndex;
    }

    public PushResponse.ErrorListener getErrorListener() {
        return mErrorListener;
    }

    public void setErrorListener(PushResponse.ErrorListener pErrorListener) {
        mErrorListener = pErrorListener;
    }

    public ResponseListener<T> getListener() {
        return mListener;
    }

    public void setListener(ResponseListener<T> pListener) {
        mListener = pListener;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Composes the JSON once and compresses it with the ZipManager instance for getZipType. With
     * compression off or no type, it returns the raw JSON, the same bytes getBodyNoZip gives.
     */
    public byte[] getBody() {
        if (isZip && !TextUtils.isEmpty(getZipType())) {
            return ZipManager.getInstance(getZipType()).compress(composeJsonData());
        }
        return composeJsonData();
    }

    public byte[] getBodyNoZip() {
        return composeJsonData();
    }

    public String getEncodeingCharset() {
        return PROTOCOL_CHARSET;
    }

    public boolean isZip() {
        return isZip;
    }

    public void setZip(boolean ifZip) {
        isZip = ifZip;
    }

    public byte[] getOriginBody() {
        return composeJsonData();
    }

    /**
     * Converts getHeaders into OkHttp Headers: returns null for a null or empty map and skips
     * empty header names. Builder.set replaces rather than appends, so each name appears once.
     */
    public Headers getOkHttpsHeaders() {
        Map<String, String> map = this.getHeaders();
        if (map == null || map.size() <= 0) {
            return null;
        }
        Headers headers = null;
        Set<String> keys = map.keySet();
        if (keys != null && keys.size() > 0) {
            Headers.Builder builder = new Headers.Builder();
            for (String key : keys) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                builder.set(key, map.get(key));
            }
            headers = builder.build();
        }
        return headers;
    }

    /**
     * Builds the default headers on each call. Keys in this HashMap are case-sensitive, so a
     * customized header must use the same spelling to replace a default.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();

        String ua = UserAgent.getCurrentUserAgent();
        headers.put("User-Agent", ua);

        String xVersion = XVersion.getXVersion();
        headers.put("X-version", xVersion);

        // Content-Encoding names getZipType only when the body is compressed, while
        // Accept-Encoding lists every type ZipManager knows.
        if (!TextUtils.isEmpty(getZipType())) {
            headers.put("Accept-Encoding",
                    ZipManager.getAllZipType());
            if (isZip) {
                headers.put("Content-Encoding", getZipType());
            }
        }

        // Customized headers are merged last, so they override User-Agent, X-version or the
        // encoding headers with the same key. A null map adds nothing.
        Map<String, String> customizedHeaders = getCustomizedHeaders();
        if (customizedHeaders != null) {
            headers.putAll(customizedHeaders);
        }

        return headers;
    }

    public Bundle getStatusObject() {
        return mBundle;
    }

    public abstract Map<String, String> getCustomizedHeaders();
}
