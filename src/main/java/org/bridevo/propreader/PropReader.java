/*
 * Reads versioned, checksummed property blobs that may ship as an app asset and may also exist as
 * a stored copy in app storage. Each blob starts with a version byte, which must be 2, and a
 * big-endian int timestamp. readTimestamp consumes that header, and decodeStream then reads a
 * length, a CRC32 and raw deflate data, inflating and checking the result into a ByteBuffer.
 * openNewer compares the asset's timestamp with the stored file's and returns whichever stream is
 * strictly newer, already past its header, so openLatest can decode it directly. File lookups go
 * through the shared static fileSelector, or the app's private files directory when none is set.
 */
package org.bridevo.propreader;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.commons.io.IOUtils;
import org.obvabex.common.utils.AssetVersionCodeCache;

public class PropReader {
    public static final String PROP_FILE_EXT = ".p2";

    /**
     * Shared by every lookup in this class. When null, names resolve through
     * Context.getFileStreamPath, the app's private files directory.
     */
    public static PathResolver fileSelector;

    public static ByteBuffer openLatest(Context context, String assetName) {
        ByteBuffer b = null;
        // The stream from openNewer already stands after the version byte and timestamp, so
        // decoding starts at the length field. Returns null when neither source opens or decoding
        // fails.
        InputStream is = openNewer(context, assetName);
        if (is != null) {
            b = decodeStream(is);
            IOUtils.closeQuietly(is);
        }
        return b;
    }

    public static ByteBuffer openFile(Context context, String assetName) {
        // Reads only the stored copy, never the asset. A null resolved file yields null.
        File file = fileSelector != null ? fileSelector.resolve(context, assetName) : context.getFileStreamPath(assetName);
        return file == null ? null : openFile(file);
    }

    public static ByteBuffer openFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        ByteBuffer bb = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // The header result is ignored: with version byte 2 five bytes are skipped, otherwise
            // one, and decodeStream starts from wherever the stream then stands.
            readTimestamp(fis);
            bb = decodeStream(fis);
        } catch (Exception e) {
        } finally {
            IOUtils.closeQuietly(fis);
        }
        return bb;
    }

    public static int getLatestTimestamp(Context context, String assetName) {
        // A missing source counts as 0 and a header with another version byte counts as -1, so max
        // picks the newer readable source. With both sources missing the result is 0.
        return Math.max(getAssetTimestamp(context, assetName), getFilePathTimestamp(context, assetName));
    }

    /**
     * Asset timestamps are remembered by asset name, so repeat calls skip reopening the asset.
     */
    public static final AssetVersionCodeCache timestampCache = new AssetVersionCodeCache(1024);
    public static int getAssetTimestamp(Context context, String assetName) {
        // A cache hit returns without any I/O.
        Integer t = timestampCache.get(assetName);
        if (t != null) {
            return t;
        }
        InputStream is = null;
        try {
            AssetManager assetManager = context.getAssets();
            is = assetManager.open(assetName);
            t = readTimestamp(is);
            // Only non-negative values are cached, so an asset whose version byte is not 2 returns
            // -1 and is read again on every call.
            if (t > -1) {
                timestampCache.put(assetName, t);
            }
            return t;
        } catch (Exception e) {
        } finally {
            IOUtils.closeQuietly(is);
        }
        // Reached only when opening the asset throws, for example when no asset has that name.
        return 0;
    }

    public static int getFilePathTimestamp(Context context, String assetName) {
        File file = fileSelector != null ? fileSelector.resolve(context, assetName) : context.getFileStreamPath(assetName);
        if (file == null || !file.isFile()) {
            return 0;
        }

        // Returns 0 when the file cannot be opened and -1 when its first byte is not 2.
        return getFileTimestamp(file);
    }

    public static int getFileTimestamp(File file) {
        int t = 0;
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            t = readTimestamp(is);
        } catch (Exception ignore) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignore) {

                }
            }
        }
        return t;
    }

    public static InputStream openNewer(Context context, String assetName) {
        InputStream ais = null;
        int assetTs = 0;
        try {
            // Left open on success because it may become the return value.
            ais = context.getAssets().open(assetName);
            // A missing asset leaves assetTs at 0. An asset with another version byte sets it to
            // -1, so then any stored file with a non-negative timestamp wins.
            assetTs = readTimestamp(ais);
        } catch (Exception ignore) {

        }

        File file = fileSelector != null ? fileSelector.resolve(context, assetName) : context.getFileStreamPath(assetName);
        if (file != null && file.isFile()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                int t = readTimestamp(fis);
                // The comparison is strict, so ties keep the asset: asset 100 and file 100 return
                // the asset stream. The losing stream is closed, so only one stays open.
                if (t > assetTs) {
                    IOUtils.closeQuietly(ais);
                    return fis;
                }
                IOUtils.closeQuietly(fis);
            } catch (Exception e) {

            }
        }
        // May be null when the asset is missing and no newer file exists. The caller owns the
        // returned stream and must close it.
        return ais;
    }


    /**
     * Maps a preference name to the File to read. Returning null makes readers treat the stored
     * copy as absent.
     */
    public interface PathResolver {
        File resolve(Context context, String name);
    }

    public static void setFileSelector(PathResolver fileSelector) {
        PropReader.fileSelector = fileSelector;
    }

    public static ByteBuffer decodeStream(InputStream is) {
        ByteBuffer bb;
        InflaterInputStream ois = null;
        Inflater inflater = null;
        try {
            // Header: data length, then the CRC32 as two unsigned shorts; raw deflate data follows.
            DataInputStream dataStream = new DataInputStream(is);
            // Read as unsigned, so the buffer holds 0 to 65535 bytes.
            int size = dataStream.readUnsignedShort();
            // For example, shorts 0x1234 then 0xABCD give 0x1234ABCD. That is the same unsigned
            // 32-bit range as CRC32.getValue, so the long comparison below has no sign problems.
            long crc = ((long) dataStream.readUnsignedShort()) << 16 | dataStream.readUnsignedShort();

            byte[] bytes = new byte[size];
            // nowrap mode: the payload carries raw deflate blocks with no zlib header or trailer.
            inflater = new Inflater(true);
            ois = new InflaterInputStream(is, inflater);
            // Throws, and so returns null, if the inflated data is shorter than size. Any inflated
            // bytes beyond size are left unread.
            IOUtils.readFully(ois, bytes);

            CRC32 crc32 = new CRC32();
            crc32.update(bytes);

            if (crc32.getValue() != crc) {
                // Decoding error, crc check failed.
                bb = null;
            } else {
                bb = ByteBuffer.wrap(bytes);
            }
            return bb;
        } catch (Exception ignore) {

        } finally {
            // Closing the InflaterInputStream also closes the caller's stream.
            IOUtils.closeQuietly(ois);
            // InflaterInputStream does not end an Inflater it was given, so its native memory is
            // released here.
            if (inflater != null) {
                inflater.end();
            }
        }
        return null;
    }

    /**
     * Consumes one byte, plus four more when that byte is 2. Returns -1 for any other byte, at end
     * of stream, or on a read error. The DataInputStream wrapper is not closed, so the underlying
     * stream stays usable.
     */
    public static int readTimestamp(InputStream fis) {
        try {
            int v = fis.read();
            if (v == 2) {
                return new DataInputStream(fis).readInt();
            }
        } catch (Exception ignore) {

        }
        return -1;
    }

    public static ByteBuffer loadFromStream(InputStream is) {
        // Expects a stream at the very start of a blob, and ignores the header result.
        readTimestamp(is);
        return decodeStream(is);
    }

}
