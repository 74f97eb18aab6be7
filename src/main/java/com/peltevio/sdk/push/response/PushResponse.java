package com.peltevio.sdk.push.response;

/**
 * @Description: 返回的PushResponse类
 */
public class PushResponse<T> {
    /**
     * Callback interface for delivering parsed responses.
     */
    public interface Listener<T> {
        /** Called when a response is received. */
        public void onResponse(T response);
    }

    /**
     * Callback interface for delivering error responses.
     */
    public interface ErrorListener {
        /**
         * Callback method that an error has been occurred.
         */
        public void onErrorResponse(PushError error);
    }

    /** The parsed response. */
    public final T result;

    /** Cache metadata for this response, or null if the response is not cacheable. */
    public final PushCache.Entry cacheEntry;

    /** Detailed error information, or null on success. */
    public final PushError error;

    /** True if this response was a soft-expired one and a second one MAY be coming. */
    public boolean intermediate = false;

    /**
     * Returns whether this response is considered successful.
     */
    public boolean isSuccess() {
        // Success is decided only by error being null; a success may still carry a null result.
        return error == null;
    }


    /**
     * Returns a successful response containing the parsed result.
     */
    public static <T> PushResponse<T> success(T result, PushCache.Entry cacheEntry) {
        return new PushResponse<T>(result, cacheEntry);
    }

    /**
     * Returns a failed response containing the given error.
     */
    public static <T> PushResponse<T> error(PushError error) {
        // Fields are final; a failed response never carries a result or cache entry.
        return new PushResponse<T>(error);
    }

    /** Creates a successful response containing the parsed result. */
    public PushResponse(T result, PushCache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    /** Creates a failed response containing the given error. */
    public PushResponse(PushError error) {
        // This constructor always leaves result and cacheEntry null.
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }
}
