/*
 * Cancellation IOException whose message is its class name, matched by FileSyncModule.
 */
package org.galsatia;

import java.io.IOException;

public class ZeusRequestCancelledException extends IOException {

    public ZeusRequestCancelledException() {
        super(ZeusRequestCancelledException.class.getName());
    }
}
