/*
 * Reimplements the request loop of DefaultRequestDirector so it can time each execution and record
 * the remote address of the connection used. execute gets or reuses a managed connection for the
 * route, opens it and establishes the route, and sends the request with retries. It then keeps
 * following the next request that handleResponse returns, such as a redirect or authentication
 * challenge, until there is none. The timing and address fields are public and are read by
 * ManagedHttpClient after execute returns. On failure the connection is aborted and released
 * before the exception is rethrown; on success it is either released at once or handed to the
 * response entity if the body still streams.
 */
package org.obvabex.common.net;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.AuthenticationHandler;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.NonRepeatableRequestException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.UserTokenHandler;
import org.apache.http.client.methods.AbortableHttpRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.BasicManagedEntity;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ClientConnectionRequest;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.ManagedClientConnection;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultRequestDirector;
import org.apache.http.impl.client.EntityEnclosingRequestWrapper;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.impl.client.RoutedRequest;
import org.apache.http.impl.client.TunnelRefusedException;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestExecutor;

/**
 * {@link ManagedRequestDirector} 供 {@link ManagedHttpClient}使用，用其可以释放网络连接
 * 
 */
@SuppressWarnings("deprecation")
@Deprecated
public class ManagedRequestDirector extends DefaultRequestDirector {

	/** The user token handler. */
	public final UserTokenHandler userTokenHandler;

	/**
	 * Address of the server side of the last connection used. execute does not reset it, so it
	 * keeps its value from earlier executions.
	 */
	public InetAddress remoteAddress = null;

	/**
	 * Milliseconds from the start of execute until the route was established; reset to -1 at the
	 * start of each execute.
	 */
	public long connectTime = -1;

	/**
	 * Milliseconds from route establishment until the request executor returned a response.
	 */
	public long responseTime = -1;

	public ManagedRequestDirector(HttpRequestExecutor requestExec,
			ClientConnectionManager conman,
			ConnectionReuseStrategy reustrat,
			ConnectionKeepAliveStrategy kastrat,
			HttpRoutePlanner rouplan,
			HttpProcessor httpProcessor,
			HttpRequestRetryHandler retryHandler,
			RedirectHandler redirectHandler,
			AuthenticationHandler targetAuthHandler,
			AuthenticationHandler proxyAuthHandler,
			UserTokenHandler userTokenHandler,
			HttpParams params) {
		super(requestExec, conman, reustrat, kastrat,
				rouplan, httpProcessor, retryHandler,
				redirectHandler, targetAuthHandler,
				proxyAuthHandler, userTokenHandler, params);
		// Kept in its own field so execute can call it after each pass of the loop.
		this.userTokenHandler = userTokenHandler;
	}

	/**
	 * managedConn is cleared before aborting so later release calls find no connection. Abort and
	 * release failures are swallowed, so the caller still gets the exception that led here.
	 */
	private void abortAndReleaseConnection() {
		final ManagedClientConnection conn = managedConn;
		if (conn != null) {
			managedConn = null;
			try {
				conn.abortConnection();
			} catch (final IOException ex) {
			}
			try {
				conn.releaseConnection();
			} catch (final IOException ignored) {
			}
		}
	}

	/**
	 * Entity-enclosing requests get a wrapper that keeps their entity, so later passes can check
	 * whether it is repeatable before a retry.
	 */
	private RequestWrapper wrapRequest(final HttpRequest request)
			throws ProtocolException {
		if (request instanceof HttpEntityEnclosingRequest) {
			return new EntityEnclosingRequestWrapper(
					(HttpEntityEnclosingRequest) request);
		} else {
			return new RequestWrapper(request);
		}
	}

	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request,
			HttpContext context) throws HttpException, IOException {
		// Reset so that a failed execute never reports values left from a previous one.
		connectTime = -1;
		responseTime = -1;
		HttpRequest orig = request;
		RequestWrapper origWrapper = wrapRequest(orig);
		origWrapper.setParams(params);
		HttpRoute origRoute = determineRoute(target, origWrapper, context);

		RoutedRequest roureq = new RoutedRequest(origWrapper, origRoute);

		// Maximum wait in milliseconds for a connection from the manager, for example 1000 after
		// ManagedHttpClient.setDefaultHttpParams.
		long timeout = ConnManagerParams.getTimeout(params);

		HttpResponse response = null;
		// Taken once before the loop, so on a follow-up request connectTime still counts from the
		// start of the first hop.
		long startConnectionTime = System.currentTimeMillis();
		boolean reuse = false;
		boolean done = false;
		try {
			while (!done) {
				RequestWrapper wrapper = roureq.getRequest();
				HttpRoute route = roureq.getRoute();
				response = null;
				Object userToken = context
						.getAttribute(ClientContext.USER_TOKEN);
				// A connection is requested only when none is held, so a follow-up on the same
				// route keeps the previous connection.
				if (managedConn == null) {
					ClientConnectionRequest connRequest = connManager
							.requestConnection(route, userToken);
					// Lets an abort of the original request cancel the pending connection request.
					if (orig instanceof AbortableHttpRequest) {
						((AbortableHttpRequest) orig)
								.setConnectionRequest(connRequest);
					}
					try {
						managedConn = connRequest.getConnection(
								timeout, TimeUnit.MILLISECONDS);
					} catch (InterruptedException interrupted) {
						// Interruption is turned into an InterruptedIOException, so callers see an
						// I/O failure and the interruption is kept as its cause.
						InterruptedIOException iox = new InterruptedIOException();
						iox.initCause(interrupted);
						throw iox;
					}
					if (HttpConnectionParams
							.isStaleCheckingEnabled(params)) {
						// A stale open connection is closed here so the check below reopens it.
						if (managedConn.isOpen()) {
							if (managedConn.isStale()) {
								managedConn.close();
							}
						}
					}
				}
				if (orig instanceof AbortableHttpRequest) {
					((AbortableHttpRequest) orig)
							.setReleaseTrigger(managedConn);
				}
				// A closed connection, whether new or just closed as stale, is opened on the
				// route. An open one only gets the socket timeout applied again.
				if (!managedConn.isOpen()) {
					managedConn.open(route, context, params);
				} else {
					managedConn
							.setSocketTimeout(HttpConnectionParams
									.getSoTimeout(params));
				}
				try {
					establishRoute(route, context);
				} catch (TunnelRefusedException ex) {
					// A refused proxy tunnel ends the loop and the proxy's response is returned;
					// connectTime stays -1 in that case.
					response = ex.getResponse();
					break;
				}
				final long endConnectionTime = System.currentTimeMillis();
				// For example, a start at 1000 ms and a ready route at 1150 ms give 150 ms.
				connectTime = endConnectionTime - startConnectionTime;
				remoteAddress = managedConn.getRemoteAddress();
				wrapper.resetHeaders();
				rewriteRequestURI(wrapper, route);
				// A virtual host set in the original request's parameters takes the place of the
				// route's target host as the context target.
				HttpHost virtualHost = (HttpHost) request.getParams()
						.getParameter(ClientPNames.VIRTUAL_HOST);
				if (virtualHost == null)
					virtualHost = route.getTargetHost();
				final HttpHost proxy = route.getProxyHost();
				context.setAttribute(ExecutionContext.HTTP_TARGET_HOST,
						virtualHost);
				context.setAttribute(ExecutionContext.HTTP_PROXY_HOST, proxy);
				context.setAttribute(ExecutionContext.HTTP_CONNECTION,
						managedConn);
				requestExec.preProcess(wrapper, httpProcessor, context);
				context.setAttribute(ExecutionContext.HTTP_REQUEST, wrapper);
				boolean retrying = true;
				Exception retryReason = null;
				while (retrying) {
					retrying = false;
					// The exec count drives both the repeatability check and the attempt number
					// passed to the retry handler.
					wrapper.incrementExecCount();
					// Runs before every attempt after the first, so a non-repeatable entity
					// is never sent twice.
					if (wrapper.getExecCount() > 1 && !wrapper.isRepeatable()) {
						if (retryReason != null) {
							throw new NonRepeatableRequestException(
									"Cannot retry request "
											+ "with a non-repeatable request entity.  The cause lists the "
											+ "reason the original request failed: "
											+ retryReason);
						} else {
							throw new NonRepeatableRequestException(
									"Cannot retry request "
											+ "with a non-repeatable request entity.");
						}
					}
					try {
						response = requestExec.execute(wrapper,
								managedConn, context);
					} catch (IOException ex) {
						IOException ex2 = ex;
						// The connection is closed before the retry decision, so any retry runs on
						// a freshly opened socket.
						managedConn.close();
						retryReason = ex;
						if (retryHandler.retryRequest(ex2,
								wrapper.getExecCount(), context)) {
							// only a direct connection is reopened and retried
							if (!route.isTunnelled()) {
								this.managedConn.open(route, context, params);
								retrying = true;
							}
						} else {
							throw ex;
						}

					}
				}
				// There is no response here when a retry was allowed on a tunnelled route. The
				// outer loop then reopens the closed connection and establishes the route again.
				if (response == null) {
					continue;
				}
				final long endResponseTime = System.currentTimeMillis();
				// Covers sending the request and reading the response head; the body is read later
				// by the caller.
				responseTime = endResponseTime - endConnectionTime;
				response.setParams(params);
				requestExec.postProcess(response, httpProcessor, context);
				// reuse sets the idle time given to the connection here, and decides below whether
				// it is marked reusable or closed.
				reuse = reuseStrategy.keepAlive(response, context);
				if (reuse) {
					long duration = keepAliveStrategy.getKeepAliveDuration(
							response, context);
					this.managedConn
							.setIdleDuration(duration, TimeUnit.MILLISECONDS);
				}
				RoutedRequest followup = handleResponse(
						roureq, response, context);
				if (followup == null) {
					done = true;
				} else {
					// For a follow-up on a kept-alive connection, the body is consumed to free the
					// connection for the next request. Otherwise the connection is closed and
					// reopened on the next pass.
					if (reuse) {
						HttpEntity entity = response.getEntity();
						if (entity != null) {
							entity.consumeContent();
						}
						this.managedConn.markReusable();
					} else {
						this.managedConn.close();
					}
					// A different route needs a different connection, so the current one is
					// released and the next pass requests another.
					if (!followup.getRoute().equals(roureq.getRoute())) {
						releaseConnection();
					}
					roureq = followup;
				}

				// When no user token came with the context, it is looked up after the pass and
				// stored in both the context and the connection state.
				if (managedConn != null && userToken == null) {
					userToken = userTokenHandler.getUserToken(context);
					context.setAttribute(
							ClientContext.USER_TOKEN, userToken);
					if (userToken != null) {
						managedConn.setState(userToken);
					}
				}
			}
			// With no body still streaming, the connection is released now. Otherwise
			// BasicManagedEntity wraps it and releases it when the body is consumed or closed.
			if ((response == null) || (response.getEntity() == null)
					|| !response.getEntity().isStreaming()) {
				if (reuse) {
					this.managedConn.markReusable();
				}
				releaseConnection();
			} else {
				HttpEntity entity = response.getEntity();
				BasicManagedEntity wrapper = new BasicManagedEntity(entity,
						managedConn, reuse);
				response.setEntity(wrapper);
			}
			return response;
		} catch (HttpException ex) {
			abortAndReleaseConnection();
			throw ex;
		} catch (IOException ex) {
			abortAndReleaseConnection();
			throw ex;
		} catch (RuntimeException ex) {
			abortAndReleaseConnection();
			throw ex;
		}
	}

}
