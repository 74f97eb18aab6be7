/*
 * Read-only contract exposing three string identifiers: client id, channel and app id.
 */
package org.dorralor.api.middleware.service;

public interface BasementInfo {

    String getClientId();

    String getChannel();

    String getAppId();
}
