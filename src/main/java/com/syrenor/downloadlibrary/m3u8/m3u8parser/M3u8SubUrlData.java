/*
 * One variant stream from a master playlist. Resolution and bandwidth start as "unknown", and the
 * no-argument form starts with an empty URL.
 */
package com.syrenor.downloadlibrary.m3u8.m3u8parser;

public class M3u8SubUrlData {

    public static final String UNKNOWN = "unknown";

    public String resolution;

    public String url;

    public String bandWidth;

    public M3u8SubUrlData(String url) {
        this.url = url;
        this.resolution = UNKNOWN;
        this.bandWidth = UNKNOWN;
    }

    public M3u8SubUrlData() {
        this.resolution = UNKNOWN;
        this.url = "";
        this.bandWidth = UNKNOWN;
    }
}
