/*
 * Holds the action name string for the device poll.
 */
package org.teltabex.xrg.registration;

public final class ActionNames {
    public static final String DEVICE_POLL = "device_poll_bn";
}
