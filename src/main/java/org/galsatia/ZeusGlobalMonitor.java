package org.galsatia;

/**
 * Told of every finished Zeus request, see {@link ZeusNetworkLayer#addGlobalMonitor}.
 */
public interface ZeusGlobalMonitor {

    void onRequestFinish(ZeusRequestSession session);
}
