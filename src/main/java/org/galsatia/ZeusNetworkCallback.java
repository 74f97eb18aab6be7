package org.galsatia;

/**
 * Receives the result of {@link ZeusNetworkLayer#asyncExecute}.
 */
public abstract class ZeusNetworkCallback<T> {

    public abstract void onFinished(ZeusRequestResult<T> result);

    public abstract void onFail(Exception e);
}
