/*
 * Wraps one lazily built OkHttpClient for the push SDK's JSON POSTs. post turns a
 * BaseJsonRequestWithFilter into an OkHttp request, registers its Call in okHttp3Handle under a
 * fresh integer handle, enqueues it and returns that handle. It returns -1 if the body or URL
 * cannot be built. Callbacks read the response on OkHttp's thread, then use mDelivery to run the
 * listeners on the main thread, decompressing the body and parsing it as a JSONObject. Each
 * outcome reported to the listeners is followed by cancelRequests, which drops the handle.
 */
package com.peltevio.sdk.push.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.peltevio.sdk.push.mgr.ZipManager;
import com.peltevio.sdk.push.request.BaseJsonRequestWithFilter;
import com.peltevio.sdk.push.response.PushError;
import com.peltevio.sdk.push.response.PushResponse;
import com.peltevio.sdk.push.response.ResponseListener;
import com.peltevio.sdk.push.response.ResponseObject;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpUtils {

    public static final String TAG = "push.w.OkHttpUtils";
    /**
     * A single 30 000 ms value is used for the connect, write and read timeouts.
     */
    public static final long DEFAULT_MILLISECONDS = 30 * 1000;        //默认的超时时间
    /**
     * Handles start just above Integer.MIN_VALUE and grow upward. cancelRequests rejects only -1,
     * the failure value returned by post.
     */
    public static AtomicInteger handleIndex = new AtomicInteger(Integer.MIN_VALUE + 1);
    /**
     * Stays null until getHttpsUtilsInstance runs, which is why post calls initPushOkHttp first.
     */
    public static Handler mDelivery = null;              //进行UI回调
    public volatile static OkHttpClient mOkHttpClient = null;    //OKHttpClient对象
    /**
     * Zipped request bodies are sent as raw bytes under this type.
     */
    public static MediaType TEXTPLAINMediaType = MediaType.parse("text/plain; charset=utf-8");           //字符串类型请求参数
    public static final MediaType JSONMediaType = MediaType.parse("application/json; charset=utf-8");//json字符串类型请求参数

    /**
     * Maps each handle from post to its Call. Entries are added before enqueue and removed by
     * cancelRequests.
     */
    public static SparseArray<Call> okHttp3Handle = new SparseArray<>();

    //初始化HttpsUtils
    public static void init(){
        // Clearing the map forgets the registered handles without cancelling their calls.
        if(okHttp3Handle!=null) okHttp3Handle.clear();
        getHttpsUtilsInstance();
    }


    /**
     * 得到HttpsUtils
     */
    public static OkHttpClient initPushOkHttp(){
        return getHttpsUtilsInstance();
    }


    /**
     * 得到HttpsUtils
     */
    public static OkHttpClient getHttpsUtilsInstance() {
        // Double-checked lazy init. mDelivery is assigned before the volatile client, so any
        // thread that sees the client also sees mDelivery.
        if(mOkHttpClient == null) {
            synchronized (OkHttpUtils.class) {
                if(mOkHttpClient == null) {
                    OkHttpClient.Builder builderNew = new OkHttpClient.Builder();

                    builderNew.connectTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);

                    builderNew.writeTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);

                    // configNotVerifySSL is not applied: the one-argument sslSocketFactory throws
                    // on JVM 9+ and only installed the platform default, which OkHttp uses anyway.

                    builderNew.readTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);

                    mDelivery = new Handler(Looper.getMainLooper());
                    mOkHttpClient = builderNew.build();
                }
            }
        }
        return mOkHttpClient;
    }

    /**
     * HTTPS 配置SSLContext,使用系统默认的证书及主机名校验
     * @param builderNew OkHttpClient.Builder对象
     */
    public static void configNotVerifySSL(OkHttpClient.Builder builderNew){
        // Passing null key and trust managers to init selects the platform defaults. If no "SSL"
        // provider exists, the builder is left unchanged.
        SSLContext sslContext = null;

        try {
            sslContext = SSLContext.getInstance("SSL");
            if(sslContext != null) {
                //传入null时使用系统默认的证书信任管理器
                sslContext.init(null, null, new SecureRandom());
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        if(sslContext != null) {
            builderNew.sslSocketFactory(sslContext.getSocketFactory());
        }
    }
    /**
     * 基于POST方式提交String
     * @param requestWithFilter
     * @return
     */
    public static int post(final BaseJsonRequestWithFilter requestWithFilter) {
        // Builds the client and mDelivery if needed, since both are used below.
        initPushOkHttp();
        final ResponseListener pListener = requestWithFilter.getListener();
        final PushResponse.ErrorListener pErrorListener = requestWithFilter.getErrorListener();
        String url = requestWithFilter.getUrl();
        RequestBody requestBody = null;
        try {
            byte[] req = requestWithFilter.getBody();
            // Unzipped bodies are decoded with the request's charset and re-sent as JSON text. An
            // unknown charset throws and takes the error path below.
            if(!requestWithFilter.isZip()) {
                String contenttype = new String(req, requestWithFilter.getEncodeingCharset());
                requestBody = RequestBody.create(JSONMediaType, contenttype);
            }else{
                requestBody = RequestBody.create(TEXTPLAINMediaType, req);
            }
        } catch (final Exception exception) {
            exception.printStackTrace();
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    if (pErrorListener != null) {
                        pErrorListener.onErrorResponse(new PushError(exception));
                    }
                    cancelRequests(requestWithFilter.getHandlIndex());
                }
            });
            // -1 is returned before any handle is registered; the error itself reaches the
            // listener later, on the main thread.
            return -1;
        }

        Request.Builder builder = new Request.Builder();

        Headers headers = requestWithFilter.getOkHttpsHeaders();
        if (headers != null) {
            builder.headers(headers);
        }

        try {
            builder.url(url);
        } catch (Exception e) {
            // An invalid URL also returns -1, but no listener is called.
            return -1;
        }
        builder.post(requestBody);
        Request request = builder.build();

        Call call = mOkHttpClient.newCall(request);

        // The handle is registered before enqueue, so every callback sees it.
        int ret = handleIndex.getAndIncrement();
        // Handles count up from Integer.MIN_VALUE + 1: the first post gets -2147483647 and the
        // next gets -2147483646.
        addHandle(ret, call);
        requestWithFilter.setHandlIndex(ret);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                ///返回错误调用
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pErrorListener != null) {
                            pErrorListener.onErrorResponse(new PushError(e));
                        }
                        cancelRequests(requestWithFilter.getHandlIndex());
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                try {
                    // The body is read on the OkHttp thread, because bytes() blocks. Listeners
                    // are then invoked on the main thread.
                    final byte[] rawJsonData = response.body().bytes();
                    // Success means an HTTP status from 200 to 299.
                    final boolean isucess = response.isSuccessful();
                    //unzip
                    mDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            // A non-2xx status or an empty body gives the "No content in response"
                            // error; for example, a 404 with a JSON body is not parsed.
                            if (isucess && rawJsonData.length > 0) {
                                JSONObject jsonObject = null;
                                try {
                                    String charset = requestWithFilter.getEncodeingCharset();
                                    // The body is first decoded as it is. If a Content-Encoding
                                    // header is present, this text is replaced by the decompressed
                                    // bytes, decoded with the same charset.
                                    String jsonData = new String(rawJsonData, charset);
                                    if (response.headers() != null) {
                                        // Any Content-Encoding value is passed to ZipManager,
                                        // which decompresses the raw body bytes.
                                        String encodingType = response.headers().get("Content-Encoding");

                                        if (!TextUtils.isEmpty(encodingType)) {
                                            //unzip
                                            ZipManager zipManager = ZipManager.getInstance(response.headers().get("Content-Encoding"));
                                            byte[] unzipData = zipManager.decompress(rawJsonData);

                                            jsonData = new String(unzipData, charset);
                                        }
                                    }

                                    // Text that is not a JSON object throws JSONException, which
                                    // is caught below as an error response.
                                    jsonObject = new JSONObject(jsonData);
                                    ResponseObject responseObject = new ResponseObject();
                                    responseObject.mJsonObject = jsonObject;
                                    if (pListener != null) {
                                        pListener.onResponse(responseObject, null);
                                    }
                                    // The call has already completed, so this only removes its
                                    // handle.
                                    cancelRequests(requestWithFilter.getHandlIndex());
                                } catch (final Throwable e) {
                                    e.printStackTrace();
                                    if (pErrorListener != null) {
                                        pErrorListener.onErrorResponse(new PushError(e));
                                    }
                                    cancelRequests(requestWithFilter.getHandlIndex());
                                }
                            } else {
                                if (pErrorListener != null) {
                                    pErrorListener.onErrorResponse(new PushError("No content in response"));
                                }
                                cancelRequests(requestWithFilter.getHandlIndex());
                            }
                        }
                    });
                } catch (final Throwable e) {
                    // Failures while reading the body are reported here, on the OkHttp thread, not
                    // through mDelivery.
                    e.printStackTrace();
                    if (pErrorListener != null) {
                        pErrorListener.onErrorResponse(new PushError(e));
                    }
                    cancelRequests(requestWithFilter.getHandlIndex());
                }

            }
        });

        // The caller can pass this handle to cancelRequests to cancel the request.
        return ret;
    }

    public static void addHandle(int index, Call call){
        okHttp3Handle.put(index, call);
    }

    public static void removeHandle(int index){
        okHttp3Handle.remove(index);
    }

    public static Call getHandle(int index){
        return okHttp3Handle.get(index);
    }

    /**
     * Returns false and does nothing when the client is not built, no handles are registered, or
     * the handle is -1 or unknown. Otherwise it cancels the call if still active, removes the
     * handle and returns true. Calling it twice with the same handle returns true, then false.
     */
    public static boolean cancelRequests(int handleIndex) {
        if (mOkHttpClient == null) return false;
        if(okHttp3Handle.size()<=0 || handleIndex==-1) return false;
        Call call = getHandle(handleIndex);
        if(call == null) return false;
        if (!call.isCanceled()) {
            call.cancel();
        }
        removeHandle(handleIndex);
        return true;
    }
}
