/*
 * Maps a path's lowercased extension to a MIME type; m3u8 is answered directly, and other
 * extensions are looked up in MimeTypeMap.
 */
package com.syrenor.downloadlibrary;

import android.webkit.MimeTypeMap;

public class MimeTypeUtils {

    /**
     * From the file extension; null when it is unknown.
     */
    public static String getMimeType(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        // A dot before the last slash belongs to a directory, so "dir.v1/file" has no extension.
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return null;
        }
        String ext = path.substring(dot + 1).toLowerCase();
        if ("m3u8".equals(ext)) {
            return "application/x-mpegURL";
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }
}
