/*
 * Contract for a request that also acts as an OkHttp Interceptor. It covers setup of the network
 * layer and session, module and URL lookup, configuration of a Request.Builder, optional body
 * prebuilding, a paired check and clear of an invoke flag, and a user-agent value.
 */
package org.galsatia.model;

import android.content.Context;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.galsatia.ZeusNetworkLayer;
import org.galsatia.ZeusRequestSession;

public interface IZeusRequest extends Interceptor {
    void setNetworkLayer(ZeusNetworkLayer networkLayer);

    void preBuildBody()  throws IOException;

    String getModuleName();

    boolean checkInvokeFlag();


    void clearInvokeFlag();

    String getServerUrl();

    HttpUrl getRequestUrl() throws IOException;

    void configRequest(Context context, Request.Builder builder);

    void configRequest(Request.Builder builder);

    void configRequestBuilder(Request.Builder builder);

    void setRequestSession(ZeusRequestSession requestSession);

    String insertUA();

    /**
     * Redeclared from Interceptor so that each request handles its own call chain.
     */
    @Override
    Response intercept(Interceptor.Chain chain) throws IOException;
}
