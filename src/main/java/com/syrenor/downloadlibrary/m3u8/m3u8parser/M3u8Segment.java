/*
 * Holds one media segment of a playlist with its duration. M3u8Manager replaces the name with a
 * local file name after download.
 */
package com.syrenor.downloadlibrary.m3u8.m3u8parser;

public class M3u8Segment {
    /**
     * ts文件名
     */
    public String url;
    /**
     * ts时长
     */
    public float duration;

    public M3u8Segment(String url, float duration) {
        this.url = url;
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public float getDuration() {
        return duration;
    }
}
