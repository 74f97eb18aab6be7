/*
 * Implements ZipManager.IZipWapper with zlib deflate. compress runs a Deflater at best compression
 * and decompress runs an Inflater, and each drains its output through a 1 KB buffer into a byte
 * stream. Every call creates and ends its own engine, so calls share no state.
 */
package com.peltevio.sdk.push.mgr.zip;

import com.peltevio.sdk.push.mgr.ZipManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * deflate压缩工具类
 */
public class DeflateWapper implements ZipManager.IZipWapper {

    @Override
    public byte[] compress(byte[] percents) {

        byte[] retVal = null;
        Deflater compresser = new Deflater();
        compresser.setLevel(Deflater.BEST_COMPRESSION);
        compresser.setInput(percents);
        // Without finish, finished() never turns true and the loop below would not end; finish
        // also makes the last deflate calls write the stream trailer.
        compresser.finish();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(percents.length);
        byte[] buf = new byte[1024];
        while (!compresser.finished()) {
            int i = compresser.deflate(buf);
            bos.write(buf, 0, i);
        }
        compresser.end();
        try {
            bos.close();
        } catch (IOException x) {
        }
        retVal = bos.toByteArray();
        return retVal;
    }

    @Override
    public byte[] decompress(byte[] percents) {

        byte[] retVal = null;
        Inflater decompresser = new Inflater();
        decompresser.setInput(percents);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(percents.length);
        byte[] buf = new byte[1024];
        while (!decompresser.finished()) {
            try {
                int i = decompresser.inflate(buf);
                // A zero-length result while input or a dictionary is needed means no more
                // progress is possible, so leaving here returns the bytes inflated so far instead
                // of spinning.
                if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    // 数据不完整，无法继续解压
                    break;
                }
                bos.write(buf, 0, i);
            } catch (DataFormatException x) {
                // Malformed data also ends the loop, so the caller gets partial, possibly empty,
                // output rather than an exception.
                break;
            }
        }
        decompresser.end();
        try {
            bos.close();
        } catch (IOException x) {
        }
        retVal = bos.toByteArray();
        return retVal;
    }

}
