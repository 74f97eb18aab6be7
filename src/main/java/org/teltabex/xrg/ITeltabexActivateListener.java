package org.teltabex.xrg;

/**
 * Told when the activation server has handed out a client id.
 */
public interface ITeltabexActivateListener {
    /**
     * @param first true when this device had no client id before this activation.
     */
    void onActivateSuccess(boolean first);
}
