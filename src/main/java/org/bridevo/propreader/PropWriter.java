package org.bridevo.propreader;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

import org.obvabex.common.utils.ObfuscationUtil;

public class PropWriter {
    public int timestamp;
    /**
     * Holds the low 16 bits of the plain data length. It is written as a short and read back as
     * unsigned.
     */
    public short length;
    public int crc;
    public byte[] encodedData;
    public DataOutputStream output;

    public PropWriter (Context context, String assetName) {
        try {
            // Mode 0 opens the app-private file for overwriting. If opening fails, output stays
            // null and write returns false.
            output = new DataOutputStream(context.openFileOutput(assetName, 0));
        } catch (Exception e) {
        }
    }

    public PropWriter(File file) {
        try {
            output = new DataOutputStream(new FileOutputStream(file));
        } catch (Exception e) {
        }
    }

    public PropWriter setTimestamp(long timestamp) {
        // Converts milliseconds to whole seconds, truncating: 5999L gives 5.
        this.timestamp = (int) (timestamp / 1000L);
        return this;
    }

    public PropWriter setData(byte[] data, int offset, int len) {
        // For example, len 40000 becomes the short -25536, whose two bytes read back unsigned as
        // 40000. Lengths above 65535 keep only their low 16 bits.
        length = (short) (0xffff & len);
        CRC32 crc32 = new CRC32();
        // The checksum covers the plain bytes, not the encoded ones, because the reader checks it
        // after inflating.
        crc32.update(data, offset, len);
        // Keeps the 32-bit pattern. writeInt emits it big-endian, and the reader splits it into
        // two unsigned shorts.
        crc = (int) (crc32.getValue() & 0xffffffffL);
        encodedData = ObfuscationUtil.encode(data, offset, len);
        return this;
    }

    public boolean write() {
        if (output == null) {
            return false;
        }
        if (encodedData == null) {
            return false;
        }
        boolean success = true;
        try {
            output.writeByte(2);
            output.writeInt(timestamp);
            output.writeShort(length);
            output.writeInt(crc);
            output.write(encodedData);
            output.flush();
        } catch (Exception e) {
            success = false;
        } finally {
            try {
                // Closed on both success and failure, so each instance writes at most once.
                output.close();
            } catch (IOException ignore) {

            }
        }
        return success;
    }
}
