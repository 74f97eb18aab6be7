/*
 * Base for one HTTP exchange run as a Callable on a shared single-thread executor. Subclasses
 * supply the request body and the response parsing, and receive the final statistics. call runs
 * the subclass hooks in a fixed order: initRequest first, then the network layer with compat
 * request and parser objects built around this task, then onServerFinished. Its result is the
 * errorCode left in the SessionStat, or 0 when initRequest declines.
 */
package org.obvabex.common.net;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.Request;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.galsatia.ZeusNetworkLayer;
import org.galsatia.ZeusRequestSession;

public abstract class ServerTaskBase implements Callable<Integer> {

    public static final int ERROR_SUCCEED = 1;
    public static final int ERROR_PARSE_ERROR = -1;
    public static final int ERROR_SERVER_STATUS_ERROR = -2;
    public static final int ERROR_HTTP_ERROR = -3;
    public static final int ERROR_CANCELLED = -4;
    public static final int ERROR_NETWORK_ERROR = -5;
    public static final int ERROR_UNKNOWN = -99;

    public final String url;
    public Context context;
    public String host;
    /**
     * Shared by every task, so all tasks submitted through execute run one at a time in submission
     * order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static class SessionStat {
        public int statusCode;
        @Deprecated
        public long sessionTime;
        /**
         * Starts at ERROR_UNKNOWN (-99), so a stat that nothing updates reports -99 from call.
         */
        public int errorCode = ERROR_UNKNOWN;
        public long contentLength;
        public int transferRate = -1;
        public long connectTime;
        public long serverResponseTime;
        public String serverIP;
    }

    public abstract int initRequest();
    public abstract HttpEntity buildRequestEntity();
    public abstract int parse(InputStream in);
    public abstract void onServerFinished(SessionStat stat);

    public ServerTaskBase(Context context, String url) {
        this(context, url, null);
    }

    public ServerTaskBase(Context context, String url, String host) {
        // The application context is kept when available so a task held on the executor does not
        // pin a shorter-lived context. The passed context is the fallback when that returns null.
        Context c = context.getApplicationContext();
        if (c == null) {
            c = context;
        }
        this.context = c;
        this.url = url;
        this.host = host;
    }

    /**
     * The Host header is added only for a non-empty host, so null or "" leaves the header to the
     * HTTP client.
     */
    public void configRequestHeader(Request.Builder builder) {
        builder.addHeader("Connection", "Close");
        if (!TextUtils.isEmpty(host)) {
            builder.addHeader("Host", host);
        }
    }

    public void preProcessHttpPost(HttpPost httpPost) {
        // default empty
    }

    public Future<Integer> execute() {
        return executor.submit(this);
    }

    public void setHost(String host) {
        this.host = host;
    }

    @Override
    public Integer call() {
        // Any result of 0 or below skips the network entirely; call then returns 0, which matches
        // none of the ERROR_ constants.
        if (initRequest() > 0){
            ObvabexCompatRequest request = new ObvabexCompatRequest(url, this);
            ObvabexCompatResponseParser parser = new ObvabexCompatResponseParser(this);
            ZeusNetworkLayer networkLayer = new ZeusNetworkLayer<>(context, request, parser);
            SessionStat stat = (SessionStat) networkLayer.execute().obj;
            ZeusRequestSession session = networkLayer.getRequestSession();

            // A missing result object is replaced with a fresh SessionStat, so onServerFinished
            // always gets a non-null stat, holding ERROR_UNKNOWN in that case.
            if (stat == null) {
                stat = new SessionStat();
            }

            // Timings come from the session and overwrite whatever the parser put in these two
            // fields.
            stat.connectTime = session.getConnectTime();
            stat.serverResponseTime = session.getResponseTime();

            onServerFinished(stat);
            return stat.errorCode;
        }
        return 0;
    }
}
