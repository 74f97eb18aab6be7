/*
 * Writes values in the tagged layout that TLVInputStream reads: one tag byte, then a big-endian
 * payload through a DataOutputStream. Strings and byte arrays get a signed 16-bit length and are
 * rejected with InvalidParameterException above 32767 bytes, while arrays get a 16-bit count. Null
 * and empty values are both written as length or count zero, and the reader returns null for
 * either, so emptiness is lost on a round trip.
 */
package org.obvabex.tlv;

import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidParameterException;

/**
 * 类型标记: 1=byte, 2=short, 3=int, 4=long, 5=String, 6=byte[], 7=String[], 8=Object[]
 */
public class TLVOutputStream {
    public final DataOutputStream output;

    public TLVOutputStream(OutputStream out) {
        output = new DataOutputStream(out);
    }

    /**
     * 关闭
     */
    public void close() {
        try {
            output.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * 写入byte,写入前先写入类型标记1
     */
    public void writeByte(byte data) throws IOException {
        output.write(1);

        output.write(data);
    }

    /**
     * 写入byte[],写入前先写入类型标记6
     */
    public void writeByteArray(byte[] data) throws IOException {
        // The check runs before the tag goes out, so a rejected array leaves nothing in the
        // output.
        if (data != null && data.length > Short.MAX_VALUE)
            throw new InvalidParameterException("Data too long " + data.length);
        output.write(6);
        if (data != null && data.length > 0) {
            output.writeShort((short) data.length);
            output.write(data);
        } else {
            output.writeShort(0);
        }
    }

    /**
     * 写入int,写入前先写入类型标记3
     */
    public void writeInt(int data) throws IOException {
        output.write(3);

        output.writeInt(data);
    }

    /**
     * 写入long,写入前先写入类型标记4
     */
    public void writeLong(long data) throws IOException {
        output.write(4);

        output.writeLong(data);
    }

    /**
     * 写入Object[],写入前先写入类型标记8
     */
    public void writeObjectArray(Object[] data) throws IOException {
        output.write(8);
        if(data != null && data.length > 0) {
            // The element count is followed by each element with its own tag, so the reader can
            // pick the type for each item.
            output.writeShort(data.length);

            for (Object item : data) {
                if (item == null) {
                    // Written as an empty string, which readObjectArray reads back as null.
                    writeString(null);
                } else if (item instanceof Byte) {
                    // Casting the Object unboxes the Byte, and the same holds for the Short,
                    // Integer and Long branches below.
                    writeByte((byte) item);
                } else if (item instanceof Short) {
                    writeShort((short) item);
                } else if (item instanceof Integer) {
                    writeInt((int) item);
                } else if (item instanceof Long) {
                    writeLong((long) item);
                } else if (item instanceof String) {
                    writeString((String) item);
                } else if (item instanceof byte[]) {
                    writeByteArray((byte[]) item);
                } else if (item instanceof String[]) {
                    writeStringArray((String[]) item);
                } else {
                    // Nested Object[] and other types end here, and elements already written stay
                    // in the output.
                    throw new InvalidParameterException("Unsupported data type " + item.getClass().getName());
                }
            }
        } else {
            output.writeShort(0);
        }
    }

    /**
     * 写入short,写入前先写入类型标记2
     */
    public void writeShort(short data) throws IOException {
        output.write(2);

        // Two bytes, high byte first: -1 is written as 02 FF FF.
        output.writeShort(data);
    }

    /**
     * 写入String,写入前先写入类型标记5
     */
    public void writeString(String data) throws IOException {
        output.write(5);
        if(data != null) {
            // Encoded with the platform default charset, so the length counts bytes, not
            // characters: "hi" gives 05 00 02 68 69.
            byte[] bytes = data.getBytes();
            if (bytes.length > Short.MAX_VALUE)
                throw new InvalidParameterException("Data too long " + bytes.length);
            output.writeShort((short) bytes.length);
            if (bytes.length > 0)
                output.write(bytes);
        } else {
            output.writeShort(0);
        }
    }

    /**
     * 写入String[],写入前先写入类型标记7
     */
    public void writeStringArray(String[] data) throws IOException {
        output.write(7);

        if (data != null && data.length > 0) {
            // Strings inside the array carry no tag of their own, only a length and bytes, which
            // matches readStringArrayValue.
            output.writeShort(data.length);
            for (String s : data) {
                // Null and empty both become length zero, which the reader turns into null.
                if(TextUtils.isEmpty(s)) {
                    output.writeShort(0);
                } else {
                    byte[] bytes = s.getBytes();
                    if (bytes.length > Short.MAX_VALUE)
                        throw new InvalidParameterException("Data too long " + bytes.length);
                    output.writeShort((short) bytes.length);
                    if (bytes.length > 0)
                        output.write(bytes);
                }
            }
        } else {
            output.writeShort(0);
        }
    }


}
