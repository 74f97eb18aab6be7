/*
 * Extends the Apache DefaultHttpClient so that each request director it creates is a
 * ManagedRequestDirector, kept in a public field. Through that field the client reports the
 * connect time, server response time and remote IP of the latest execution. It also adds helpers
 * that set a default proxy, set no-cache request headers, apply a user agent and timeouts to the
 * client parameters, and shut down the connection manager. The timing getters only give real
 * values once the base client has executed a request, because the director is only created then.
 */
package org.obvabex.common.net;

import java.net.InetAddress;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.HttpHost;
import org.apache.http.client.AuthenticationHandler;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.RequestDirector;
import org.apache.http.client.UserTokenHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestExecutor;

/**
 * 基于 {@link DefaultHttpClient}支持关闭连接管理器功能的 HTTP 实现
 */
@SuppressWarnings("deprecation")
@Deprecated
public class ManagedHttpClient extends DefaultHttpClient {

	/**
	 * Each call of createClientRequestDirector replaces this field, so it points to the director
	 * of the most recent execution. It stays null until the first one.
	 */
	public ManagedRequestDirector requestDirector = null;

	public RequestDirector createClientRequestDirector(
			HttpRequestExecutor requestExec, ClientConnectionManager conman,
			ConnectionReuseStrategy reustrat,
			ConnectionKeepAliveStrategy kastrat, HttpRoutePlanner rouplan,
			HttpProcessor httpProcessor, HttpRequestRetryHandler retryHandler,
			RedirectHandler redirectHandler,
			AuthenticationHandler targetAuthHandler,
			AuthenticationHandler proxyAuthHandler,
			UserTokenHandler stateHandler, HttpParams params) {
		requestDirector = new ManagedRequestDirector(requestExec, conman,
				reustrat, kastrat, rouplan, httpProcessor, retryHandler,
				redirectHandler, targetAuthHandler, proxyAuthHandler,
				stateHandler, params);
		return requestDirector;
	}

	public void close() {
		// Shutting down the manager closes its pooled connections.
		getConnectionManager().shutdown();
	}

	public void setProxy(String proxyHost, int proxyPort) {
		HttpHost proxy = new HttpHost(proxyHost, proxyPort);
		// Stored as the default proxy in the client parameters, so it applies to routes planned
		// after this call.
		ConnRouteParams.setDefaultProxy(getParams(), proxy);
	}

	public void disableServerCache(HttpUriRequest uriRequest) {
		uriRequest.setHeader("Accept-Encoding", "gzip");
		uriRequest.setHeader("Accept-Charset", "utf-8");
		uriRequest.setHeader("Accept", "*/*");
		uriRequest.setHeader("Cache-Control", "no-cache");
		uriRequest.setHeader("Pragma", "no-cache");
	}

	/**
	 * 设置 httpClient 默认值
	 * 
	 * @param connectionTimeout 连接超时
	 * @param socketTimeout SOCKET超时
	 */
	public void setDefaultHttpParams(int connectionTimeout,
			int socketTimeout) {
		String userAgent = UserAgent.getCurrentUserAgent();
		HttpParams params = getParams();
		HttpProtocolParams.setUserAgent(params, userAgent);
		HttpProtocolParams.setUseExpectContinue(params, false);
		// The 1000 ms value bounds how long a request waits to get a connection from the manager.
		// ManagedRequestDirector reads it back through ConnManagerParams.getTimeout.
		ConnManagerParams.setTimeout(params, 1000L);
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, socketTimeout);
		// With stale checking on, the director tests a pooled open connection before use and
		// closes it if it is stale.
		HttpConnectionParams.setStaleCheckingEnabled(params, true);
	}

	/**
	 * 获取网络连接分析数据
	 */
	public long getConnectTime() {
		// Returns -1 when no request has run yet, or when the last one failed before its route was
		// established.
		return requestDirector != null ? requestDirector.connectTime : -1;
	}

	public long getServerResponseTime() {
		return requestDirector != null ? requestDirector.responseTime : -1;
	}

	public String getServerIp() {
		// Null when no request has run or the director has no remote address recorded.
		return requestDirector != null
				&& requestDirector.remoteAddress != null ? requestDirector.remoteAddress
				.getHostAddress()
				: null;
	}

}
