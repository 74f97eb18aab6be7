package org.dorralor.api.middleware.service;

/**
 * Thrown when no SDK or service is registered for the requested class.
 */
public class UnknownServiceException extends RuntimeException {
    public final Class<?> service;

    public UnknownServiceException(Class<?> service, String message) {
        super(message);
        this.service = service;
    }
}
