/*
 * Satisfies EventLogger by writing each event id and its Bundle as a warning under the "stub" log
 * tag, without sending it anywhere.
 */
package org.dorralor.internal.middleware.service.stub;

import android.os.Bundle;
import android.util.Log;

import org.dorralor.api.middleware.service.EventLogger;

/**
 * Stub implement of {@link EventLogger}.
 */

public class StubEventLogger implements EventLogger {

    @Override
    public void logEvent(int id, Bundle bundle) {
        Log.w("stub", String.format("event %d, bundle: %s", id, bundle));
    }
}
