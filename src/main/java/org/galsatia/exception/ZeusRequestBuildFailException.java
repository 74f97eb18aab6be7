/*
 * An IOException subclass that just passes its given message upward.
 */
package org.galsatia.exception;

public class ZeusRequestBuildFailException extends java.io.IOException {

    public ZeusRequestBuildFailException(String message) {
        super(message);
    }
}
