/*
 * Stand-in for the Shumeng device-identification SDK (org.shumeng), which has no public artifact.
 * Only the members the analytics code calls.
 */
package org.shumeng;

/**
 * Receives the reply of {@link ShuMUtils#onEvent}.
 */
public interface DUListener {
    void handler(String result);
}
