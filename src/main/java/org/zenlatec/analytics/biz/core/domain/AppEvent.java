/*
 * Plain Serializable holder of one event's fields. Setters store raw values and String getters
 * turn null into "", with no validation anywhere.
 */
package org.zenlatec.analytics.biz.core.domain;

import java.io.Serializable;

/**
 * One logged event as queued, backed up and uploaded. String getters give "" for unset values,
 * since the upload writes each of them into the flatbuffer.
 */
public class AppEvent implements Serializable {
    /**
     * A fixed serialVersionUID lets backed-up events deserialize while fields stay compatible;
     * changing it makes earlier serialized events fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private int eventName;
    private String moduleName;
    private long eventTime;
    private int networkType;
    private int versionCode;
    private String versionName;
    private String channelId;
    private String eventValue;

    private static String nonNull(String s) {
        // After setChannelId(null), getChannelId() returns "" while the field itself stays null.
        return s == null ? "" : s;
    }

    public int getEventName() {
        return eventName;
    }

    public void setEventName(int eventName) {
        this.eventName = eventName;
    }

    public String getModuleName() {
        return nonNull(moduleName);
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public long getEventTime() {
        // Numeric fields read as 0 when never set.
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return nonNull(versionName);
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getChannelId() {
        return nonNull(channelId);
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getEventValue() {
        return nonNull(eventValue);
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }
}
