/*
 * Supplies the app id and pid that PushSdk.getConfig hands to the SDK.
 */
package com.peltevio.sdk.push;

public interface IConfiguration {
    String getAppId();
    String getPid();
}
