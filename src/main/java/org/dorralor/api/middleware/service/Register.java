/*
 * Empty interface; it declares no methods for implementers to provide.
 */
package org.dorralor.api.middleware.service;

public interface Register {
}
