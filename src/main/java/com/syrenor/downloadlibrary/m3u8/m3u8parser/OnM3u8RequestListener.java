/*
 * Receives the variant stream list produced by M3u8Manager.obtainM3u8List, on the main thread.
 */
package com.syrenor.downloadlibrary.m3u8.m3u8parser;

import java.util.List;

public interface OnM3u8RequestListener {
    void onGetM3u8UrlList(List<M3u8SubUrlData> m3u8UrlList);
}
