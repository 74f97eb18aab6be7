/*
 * Receives parse results: the segments if any were found, otherwise onEmpty.
 */
package com.syrenor.downloadlibrary.m3u8.m3u8parser;

import java.util.List;

public interface M3u8ParseCallback {
    void onSuccess(List<M3u8Segment> segments);

    void onEmpty();
}
