/*
 * Hook that lets callers adjust a per-request OkHttp client builder before it is built.
 */
package org.galsatia;

import okhttp3.OkHttpClient;

public interface AbstractOKHttpClientConfig {
    void onConfig(OkHttpClient.Builder buidler);
}
