package org.obleren.prm;

import java.util.HashMap;
import java.util.Map;

/**
 * Result targets of the running permission requests, by request id: the caller's target in the
 * main process, or the {@link IResultCallback} of a request from another process.
 */
public class RequestRegistry {
    public static final String EXTRA_REQUEST_ID = "prm_request_id";
    public static final String EXTRA_PERMISSIONS = "prm_permissions";
    public static final String EXTRA_REQUEST_CODE = "prm_request_code";

    public static final RequestRegistry instance = new RequestRegistry();

    public final Map<Long, Object> targets = new HashMap<>();

    public static RequestRegistry getInstance() {
        return instance;
    }

    public synchronized void put(long requestId, Object target) {
        targets.put(requestId, target);
    }

    public synchronized Object remove(long requestId) {
        return targets.remove(requestId);
    }
}
