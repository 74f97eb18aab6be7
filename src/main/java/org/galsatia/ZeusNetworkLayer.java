/*
 * Runs one IZeusRequest over OkHttp and turns the response into a ZeusRequestResult through an
 * IZeusResponseParser. It can run synchronously through execute or asynchronously through
 * AsyncCall. Each run builds the request, sends it through a client derived from a lazily created
 * static sharedClient, and records step markers, sizes, DNS data and timing in a
 * ZeusRequestSession. finishSession closes the session and tells every global monitor. A cancel
 * flag is checked between stages so a cancel takes effect at the next checkpoint.
 */
package org.galsatia;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.WorkerThread;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.obvabex.common.net.NetworkInfoUtil;
import org.galsatia.exception.ZeusRequestBuildFailException;
import org.galsatia.model.IZeusRequest;
import org.galsatia.model.XalRequest;
import org.galsatia.model.ZeusBaseInfo;
import org.galsatia.parser.IZeusResponseParser;
import org.galsatia.utils.SessionStats;
import org.galsatia.utils.UserAgentUtil;
import org.galsatia.utils.ZeusBaseInfoUtil;

import zeus.cache.CacheHelper;
import zeus.cache.HostAddressCache;

public class ZeusNetworkLayer<T> {

    /**
     * The lock for this list is the list itself. Adds, removes and the loop in finishSession all
     * hold it, so monitors cannot change while they are being notified.
     */
    public static final List<ZeusGlobalMonitor> globalMonitors = new ArrayList<>();
    public boolean retryEnabled;
    public OkHttpClient client;
    public final Context context;
    public IZeusResponseParser<T> parser;
    public IZeusRequest request;
    public ZeusRequestSession session;
    public IZeusNetworkMonitor monitor;
    public ZeusNetworkLayer<T>.AsyncCall asyncCall;
    /**
     * Set by cancel. throwIfCancelled turns it into a ZeusRequestCancelledException at each
     * checkpoint.
     */
    public boolean cancelled;
    /**
     * Built by the first constructor call. Per-layer clients come from it through newBuilder and
     * so keep its timeouts and redirect settings.
     */
    public static OkHttpClient sharedClient;

    /**
     * A null monitor is ignored, and adding the same monitor twice has no effect.
     */
    public static void addGlobalMonitor(ZeusGlobalMonitor monitor) {
        if (monitor == null) {
            return;
        }
        synchronized (ZeusNetworkLayer.globalMonitors) {
            if (!ZeusNetworkLayer.globalMonitors.contains(monitor)) {
                ZeusNetworkLayer.globalMonitors.add(monitor);
            }
        }
    }

    public static void removeGlobalMonitor(ZeusGlobalMonitor monitor) {
        if (monitor == null) {
            return;
        }
        synchronized (ZeusNetworkLayer.globalMonitors) {
            if (ZeusNetworkLayer.globalMonitors.contains(monitor)) {
                ZeusNetworkLayer.globalMonitors.remove(monitor);
            }
        }
    }

    /**
     * If the session was already canceled it returns at once, so no result code is set and no
     * monitor is notified. Otherwise the code is zeusErrorCode joined to httpCode with an
     * underscore. For example, -2 and 404 give "-2_404".
     */
    public static void finishSession(ZeusRequestSession session, ZeusRequestResult result) {
        Throwable exception = result.exception;
        if (session.isCanceled()) {
            return;
        }
        session.finish();
        session.setResultCode(result.zeusErrorCode + "_" + result.httpCode);
        synchronized (ZeusNetworkLayer.globalMonitors) {
            for (ZeusGlobalMonitor monitor : ZeusNetworkLayer.globalMonitors) {
                monitor.onRequestFinish(session);
            }
        }
    }

    /**
     * Wraps the given values in a BaseInfoRequest that returns them as they are, then lets
     * ZeusBaseInfoUtil build the base info from it.
     */
    public static ZeusBaseInfo createBaseInfo(Context context, String moduleName,
        List<String> tags, String token, byte[] signatureHash,
        String channelId, String clientId, String oldClientId,
        boolean isPad, String fakeIp,
        String appVersionName, String appLang,
        String serverURL) {
        return ZeusBaseInfoUtil.createZeusBaseInfo(context,
            new BaseInfoRequest(context, moduleName, tags, token, signatureHash, channelId,
                clientId, oldClientId, isPad, fakeIp, appVersionName, appLang, serverURL));
    }

    public ZeusNetworkLayer(Context context, IZeusRequest request,
        IZeusResponseParser<T> parser) {
        // Defaults: no retry and no client configuration hook.
        this(context, request, parser, false, null);
    }

    public ZeusNetworkLayer(Context context, IZeusRequest request,
        IZeusResponseParser<T> parser, boolean retryEnabled) {
        this(context, request, parser, retryEnabled, null);
    }

    /**
     * The order matters. The session must exist before it is handed to the request, and
     * sharedClient must be non-null before createClient copies it.
     */
    public ZeusNetworkLayer(Context context, IZeusRequest request,
        IZeusResponseParser<T> parser, boolean retryEnabled, AbstractOKHttpClientConfig okHttpClientConfig) {
        this.context = context;
        this.retryEnabled = retryEnabled;
        this.parser = parser;
        this.request = request;
        this.session = new ZeusRequestSession(context);
        // The parser, the request and the session are linked both ways, so the request can reach
        // this layer and record into the same session.
        parser.setRequest(request);
        request.setNetworkLayer(this);
        request.setRequestSession(this.session);
        session.setModuleName(request.getModuleName());
        if (sharedClient == null) {
            // Timeouts are 10s to connect, 20s to write and 30s to read.
            okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .followRedirects(true)
                .retryOnConnectionFailure(true);
            try {
                sharedClient = builder.build();
            } catch (AssertionError error) {
                // Fall back to cleartext connections when the TLS setup fails
                builder.connectionSpecs(Collections.unmodifiableList(Collections.singletonList(ConnectionSpec.CLEARTEXT)));
                sharedClient = builder.build();
            }
        }
        client = createClient(this.request, this.session, okHttpClientConfig);
        // CacheHelper is given the SSL socket factory of the derived client.
        CacheHelper.replaceSessionCache(client.sslSocketFactory());
    }

    public static void reportResult(ZeusRequestSession session, ZeusRequestResult result){
        finishSession(session, result);
    }

    /**
     * These static accessors let the inner AsyncCall reach this layer's private members and state
     * through an explicit layer argument.
     */
    public static IZeusRequest getRequest(ZeusNetworkLayer<?> layer){
        return layer.request;
    }

    public static void notifyResponse(ZeusNetworkLayer<?> layer, Response response){
        layer.onResponseReceived(response);
    }


    public static void checkCancelled(ZeusNetworkLayer<?> layer) throws ZeusRequestCancelledException {
        layer.throwIfCancelled();
    }
    public static Request buildRequestFor(ZeusNetworkLayer<?> layer, IZeusRequest request) throws Exception {
        return layer.buildRequest(request);
    }

    public static ZeusRequestSession getSession(ZeusNetworkLayer<?> layer){
        return layer.session;
    }

    public Context getContext() {
        return this.context;
    }

    private void throwIfCancelled() throws ZeusRequestCancelledException {
        if (cancelled) {
            throw new ZeusRequestCancelledException();
        }
    }

    /**
     * Builds the OkHttp request with a cache-bypassing policy and one User-Agent header. A base
     * agent "X" with insertUA "abc" becomes "X_abc". configRequestBuilder runs before
     * configRequest, and the invoke flag is cleared just before configRequest and checked right
     * after it, which brackets only that call. The URL and final agent are recorded in the session
     * first.
     */
    private Request buildRequest(IZeusRequest requestModel) throws Exception{
        HttpUrl url = this.rewriteUrl(requestModel.getRequestUrl());
        session.setUrl(url.toString());
        String ua = UserAgentUtil.buildUserAgent(getContext());
        String insertedUA = requestModel.insertUA();
        if (insertedUA != null){
            ua = ua + "_" +insertedUA;
        }
        session.setUA(ua);
        Request.Builder builder = (new okhttp3.Request.Builder()).url(url).cacheControl(CacheControl.FORCE_NETWORK)
                .removeHeader("User-Agent").addHeader("User-Agent", ua);
        requestModel.configRequestBuilder(builder);
        requestModel.clearInvokeFlag();
        requestModel.configRequest(this.context, builder);
        requestModel.checkInvokeFlag();
        return builder.build();
    }

    private void onResponseReceived(Response response){

    }


    private HttpUrl rewriteUrl(HttpUrl url) {
        return url;
    }

    /**
     * The request object is added as an interceptor, and DNS goes through SessionDns so lookups
     * are recorded in this session. The optional hook runs last, so it can override anything set
     * earlier.
     */
    public static OkHttpClient createClient(IZeusRequest request, ZeusRequestSession session, AbstractOKHttpClientConfig okHttpClientConfig) {
        OkHttpClient.Builder builder = sharedClient.newBuilder().addInterceptor(request).dns(new SessionDns(session));
        if (okHttpClientConfig != null){
            okHttpClientConfig.onConfig(builder);
        }
        return builder.build();

    }

    /**
     * Only 400 and above counts as an error. 3xx codes pass, because redirects are followed.
     */
    public static boolean isErrorCode(int code) {
        return code >= 400;
    }

    @WorkerThread
    public ZeusRequestResult<T> execute() {
        ZeusRequestResult result;
        this.session.markStart();
        session.addStep("0");
        okhttp3.Response response = null;
        try {
            session.addStep("1");
            throwIfCancelled();
            session.addStep("2");
            request.preBuildBody();
            session.addStep("3");
            okhttp3.Request okHttpRequest = buildRequest(this.request);
            session.addStep("4");
            throwIfCancelled();
            session.addStep("5");
            response = client.newCall(okHttpRequest).execute();
            session.addStep("6");
            // On this error path the body is not parsed. The failure is reported, the session
            // finished and the response closed here.
            if (response != null && isErrorCode(response.code())) {
                int responseCode = response.code();
                result = new ZeusRequestResult(-2, responseCode);
                reportFailure(this.request, response, response.request(), session, null);
                finishSession(this.session, result);
                response.close();
            } else {
                throwIfCancelled();
                // With a null callback, parseResponse closes the response and finishes the session
                // itself.
                result = this.parseResponse(null, response);
                if (result.zeusErrorCode == -1 && this.retryEnabled) {
                }
            }
        } catch (Exception e) {
            // The code is 0 when the failure came before any response arrived.
            int responseCode = response != null ? response.code() : 0;
            result = new ZeusRequestResult(-1, responseCode, e);
            session.setException(e);
            reportFailure(this.request, response, response != null ? response.request() : null, session, e);
            finishSession(this.session, result);
            if (response != null) {
                response.close();
            }
            if (result.zeusErrorCode == -1 && this.retryEnabled) {
            }
        }
        return result;
    }

    /**
     * Builds and enqueues on the calling thread. The result then reaches the callback from
     * OkHttp's dispatcher thread.
     */
    public void asyncExecute(ZeusNetworkCallback<T> callback) {
        this.session.markStart();
        asyncCall = new AsyncCall(this.context, request, this.monitor, this.client, callback,
            retryEnabled);
        asyncCall.start();
    }

    public IZeusNetworkMonitor getMonitor() {
        return monitor;
    }

    public void setMonitor(IZeusNetworkMonitor monitor) {
        this.monitor = monitor;
    }

    public ZeusRequestSession getRequestSession() {
        return session;
    }


    /**
     * Records the body size (contentLength is -1 when unknown) and saves connect and response
     * times under the request URL. An HTTP error gives -2 and onFail. Otherwise the parser result
     * gets the HTTP code and goes to onFinished even when its zeusErrorCode is not 0. A null
     * result is reported as code 999. The response is always closed before finishSession.
     */
    public ZeusRequestResult<T> parseResponse(ZeusNetworkCallback<T> callback, Response response)
        throws IOException {
        ZeusRequestResult result;
        throwIfCancelled();
        ResponseBody body = response.body();
        if (body != null) {
            long contentLength = body.contentLength();
            session.setResponseSize(contentLength);
        }
        throwIfCancelled();
        session.onReceiveResponse(response);
        SessionStats.saveConnectTimes(context, request.getRequestUrl().toString(),
            session.getConnectTime(), session.getResponseTime());
        int httpCode = response.code();
        if (isErrorCode(httpCode)) {
            result = new ZeusRequestResult<>(-2, httpCode);
            if (callback != null) {
                callback.onFail(new ZeusException("Response code is " + httpCode));
            }
            reportFailure(request, response, response.request(), session,
                new ZeusException("Response code is " + httpCode));
        } else {
            throwIfCancelled();
            result = this.parser.parser(response);
            if (result != null) {
                result.httpCode = httpCode;
            }
            if (callback != null) {
                callback.onFinished(result);
            }
            if (result == null || result.zeusErrorCode != 0) {
                reportFailure(request, response, response.request(), session,
                    new IllegalStateException("zrc is " + (result != null ? result.zeusErrorCode : 999)));
            }
        }
        try {
            response.close();
        } catch (Exception e) {
            // ignore
        }
        finishSession(session, result);
        return result;
    }

    public static void setSSLSessionLogNoLimit(boolean isDebug) {
        CacheHelper.setDebugEnabled(isDebug);
    }

    /**
     * The flag stops any later checkpoint. For an async run the enqueued OkHttp call is also
     * canceled, which ends in onFailure.
     */
    public void cancel() {
        cancelled = true;
        if (asyncCall != null) {
            asyncCall.cancelCall();
        }
    }

    /**
     * DNS that uses the system resolver and then lets HostAddressCache adjust the address list for
     * the session URL. It records how many milliseconds the lookup took and which addresses it
     * returned.
     */
    public static class SessionDns implements Dns{

        public final ZeusRequestSession session;

        public SessionDns(ZeusRequestSession session){
            this.session = session;
        }

        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            try {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                List<InetAddress> result = SYSTEM.lookup(hostname);
                result = HostAddressCache.resolveAddresses(session.getUrl(), hostname, result);
                long elapsedRealtimeNow = SystemClock.elapsedRealtime();
                session.setDNSLookupDuration(elapsedRealtimeNow - elapsedRealtime);
                session.setDNSLookupResult(result);
                return result;
            }catch (Throwable e){
                throw new UnknownHostException(e.getMessage());
            }
        }
    }

    /**
     * Inner class that shares the outer layer's session and cancel flag. It also acts as the
     * OkHttp callback for the call it enqueues.
     */
    public class AsyncCall implements Callback {

        public IZeusNetworkMonitor monitor;
        public Context context;
        public IZeusRequest request;
        public OkHttpClient client;
        public ZeusNetworkCallback<T> callback;
        public boolean retryEnabled;
        public int retryCount;
        public okhttp3.Call call;

        public AsyncCall(Context context, IZeusRequest request, IZeusNetworkMonitor monitor, OkHttpClient client,
            ZeusNetworkCallback<T> callback, boolean retryEnabled) {
            this.callback = callback;
            this.client = client;
            this.retryEnabled = retryEnabled;
            this.context = context;
            this.request = request;
            this.monitor = monitor;
        }

        /**
         * Markers "as0" to "as8" trace progress. Any exception before the enqueue is wrapped in
         * IOException and sent to onFailure with a null call.
         */
        public void start() {
            getSession(ZeusNetworkLayer.this).addStep("as0");
            try {
                checkCancelled(ZeusNetworkLayer.this);
                getSession(ZeusNetworkLayer.this).addStep("as1");
                getRequest(ZeusNetworkLayer.this).preBuildBody();
                getSession(ZeusNetworkLayer.this).addStep("as2");
                okhttp3.Request okHttpRequest = buildRequestFor(ZeusNetworkLayer.this, this.request);
                getSession(ZeusNetworkLayer.this).addStep("as3");
                RequestBody body = okHttpRequest.body();
                getSession(ZeusNetworkLayer.this).addStep("as4");
                if (body != null) {
                    long length = body.contentLength();
                    // Sizes of 0 or less are skipped, since contentLength gives -1 when the size
                    // is unknown.
                    if (length > 0) {
                        getSession(ZeusNetworkLayer.this).setRequestSize(length);
                    }
                }
                getSession(ZeusNetworkLayer.this).addStep("as5");
                checkCancelled(ZeusNetworkLayer.this);
                getSession(ZeusNetworkLayer.this).addStep("as6");
                call = client.newCall(okHttpRequest);
                getSession(ZeusNetworkLayer.this).addStep("as7");
                call.enqueue(this);
                getSession(ZeusNetworkLayer.this).addStep("as8");
            } catch (Exception e) {
                getSession(ZeusNetworkLayer.this).addStep("ase");
                onFailure(null, new IOException(e));
            }
        }

        public void cancelCall() {
            if (call != null) {
                call.cancel();
            }
        }

        @Override
        public void onFailure(okhttp3.Call call, IOException e) {
            getSession(ZeusNetworkLayer.this).addStep("ase0");
            if (retryEnabled && retryCount < 0
                    && NetworkInfoUtil.isNetworkConnected(context)
                    && !(e instanceof ZeusRequestCancelledException)) {
                retryCount++;
                if (monitor != null) {
                    monitor.processRetryRequest();
                }
                start();
            } else {
                if (callback != null) {
                    callback.onFail(e);
                }
                getSession(ZeusNetworkLayer.this).setException(e);
                if (getSession(ZeusNetworkLayer.this).isCanceled()) {
                    return;
                }
                reportResult(getSession(ZeusNetworkLayer.this),
                    new ZeusRequestResult<>(-1, -1, e));
                reportFailure(getRequest(ZeusNetworkLayer.this), null, call != null ? call.request() : null,
                    getSession(ZeusNetworkLayer.this), e);
            }
        }

        @Override
        public void onResponse(okhttp3.Call call, Response response) throws IOException {
            getSession(ZeusNetworkLayer.this).addStep("asr0");
            notifyResponse(ZeusNetworkLayer.this, response);
            try {
                ZeusNetworkLayer.this.parseResponse(callback, response);
            } catch (IOException e) {
                getSession(ZeusNetworkLayer.this).addStep("asre");
                response.close();
                onFailure(call, e);
            }
        }
    }

    public static void reportFailure(IZeusRequest request, Response response, Request requestTemp,
                              ZeusRequestSession session, Exception e) {
    }

    /**
     * Request that only feeds fixed values into base-info creation. Each getter returns its
     * constructor argument as is. The body is empty, the protocol version is 0 and getXORKey
     * returns 1.
     */
    public static class BaseInfoRequest extends XalRequest {

        public final List<String> tags;
        public final String token;
        public final byte[] signatureHash;
        public final String channelId;
        public final String clientId;
        public final String oldClientId;
        public final boolean isPad;
        public final String fakeIp;
        public final String appVersionName;
        public final String appLang;
        public final String serverURL;

        public BaseInfoRequest(Context context, String moduleName, List<String> tags, String token,
            byte[] signatureHash, String channelId, String clientId, String oldClientId,
            boolean isPad, String fakeIp, String appVersionName, String appLang, String serverURL) {
            super(context, moduleName);
            this.tags = tags;
            this.token = token;
            this.signatureHash = signatureHash;
            this.channelId = channelId;
            this.clientId = clientId;
            this.oldClientId = oldClientId;
            this.isPad = isPad;
            this.fakeIp = fakeIp;
            this.appVersionName = appVersionName;
            this.appLang = appLang;
            this.serverURL = serverURL;
        }

        @Override
        public List<String> getTags(Context context) {
            return tags;
        }

        @Override
        public String getToken(Context context) {
            return token;
        }

        @Override
        public byte[] getSignatureHash() {
            return signatureHash;
        }

        @Override
        public String getChannelId(Context context) {
            return channelId;
        }

        @Override
        public String getClientId(Context context) {
            return clientId;
        }

        @Override
        public String getOldClientId() {
            return oldClientId;
        }

        @Override
        public boolean isPad() {
            return isPad;
        }

        @Override
        public String getFakeIp() {
            return fakeIp;
        }

        @Override
        public String getAppVersionName() {
            return appVersionName;
        }

        @Override
        public String getAppLang() {
            return appLang;
        }

        @Override
        public byte[] buildBodyContent() throws ZeusRequestBuildFailException {
            return new byte[0];
        }

        @Override
        public String getServerUrl() {
            return serverURL;
        }

        @Override
        public byte getProtocolVersion() {
            return 0;
        }

        @Override
        public byte getXORKey() {
            return 1;
        }
    }
}
