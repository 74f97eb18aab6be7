package org.galsatia;

/**
 * Per-request monitor of a {@link ZeusNetworkLayer}.
 */
public interface IZeusNetworkMonitor {

    void onRequest(String url, long size);

    void processRetryRequest();
}
