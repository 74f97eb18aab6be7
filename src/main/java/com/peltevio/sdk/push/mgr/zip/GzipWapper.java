/*
 * Implements ZipManager.IZipWapper with the gzip format, using GZIPOutputStream and
 * GZIPInputStream over in-memory byte streams. An empty array passes through both methods
 * unchanged and is never wrapped in a gzip header.
 */
package com.peltevio.sdk.push.mgr.zip;

import com.peltevio.sdk.push.mgr.ZipManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip工具类提供zip压缩与解缩方法
 */
public class GzipWapper implements ZipManager.IZipWapper {

    public static final String TAG = "push.w.GzipUtil";

    @Override
    public byte[] compress(byte[] source) {
        if (source.length == 0) {
            return source;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip;
        try {
            gzip = new GZIPOutputStream(out);
            // finish writes the gzip trailer with the CRC and length. The array is taken only
            // after close, so the whole stream is present.
            gzip.write(source);
            gzip.finish();
            gzip.close();

        } catch (IOException e) {
        }
        return out.toByteArray();

    }

    @Override
    public byte[] decompress(byte[] source) {
        // An empty input is returned as is, matching compress, because GZIPInputStream fails when
        // it reads a header from zero bytes.
        if (source.length == 0) {
            return source;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(source);
        GZIPInputStream gunzip;
        try {
            gunzip = new GZIPInputStream(in);
            byte[] buffer = new byte[1024];
            int offset;
            // read returns -1 at end of stream; a corrupt or truncated stream stops at the
            // exception and returns null.
            while ((offset = gunzip.read(buffer)) >= 0) {
                out.write(buffer, 0, offset);
            }
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }

}
