package org.zalronor.crash.upload;

import java.io.Serializable;

import hera.crashstore.CrashStore;

/**
 * What an upload needs, handed to the upload process in an intent extra.
 */
public class UploadBean implements Serializable {
    public String serverUrl;
    public String appLabel;
    public String crashTag;
    public String versionName;
    public String versionCode;
    public String clientId;
    public String channelId;
    // Null when only the pending zips and native logs are to be sent.
    public CrashStore crashStore;
}
