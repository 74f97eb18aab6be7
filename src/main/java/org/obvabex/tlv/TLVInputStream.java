/*
 * Reads back values framed as a one-byte type tag followed by a big-endian payload, the layout
 * TLVOutputStream produces. Each public reader consumes the tag first and throws IOException
 * unless it matches the expected one, so calls must follow the order in which the values were
 * written. Strings, byte arrays and arrays carry a signed 16-bit length or count, and zero or a
 * negative value yields null instead of an empty result. In Object[] every element has its own
 * tag, which is sent to the same private value readers the typed methods use.
 */
package org.obvabex.tlv;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * 类型标记: 1=byte, 2=short, 3=int, 4=long, 5=String, 6=byte[], 7=String[], 8=Object[]
 */
public class TLVInputStream {
    public final DataInputStream input;

    public TLVInputStream(InputStream in) {
        input = new DataInputStream(in);
    }

    /**
     * 关闭流
     */
    public void close() {
        try {
            input.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * 读取Byte
     */
    public byte readByte() throws IOException {
        // read() returns -1 at end of stream, which fails the tag check and raises this
        // IOException, not EOFException; for example the bytes 01 7F give 127.
        int type = input.read();
        if (type != 1)
            throw new IOException(String.format(Locale.US, "Invalid type %d, expected %d", type, 1));
        return input.readByte();
    }

    /**
     * 读取byte[]
     */
    public byte[] readByteArray() throws IOException {
        int type = input.read();
        if (type != 6)
            throw new IOException(String.format(Locale.US, "Invalid type %d, expected %d", type, 6));

        return readBytesValue();
    }

    /**
     * 读取Int
     */
    public int readInt() throws IOException {
        int type = input.read();
        if (type != 3)
            throw new IOException(String.format(Locale.US, "Invalid type %d, expected %d", type, 3));

        // The payload is four bytes, most significant first: 03 00 00 01 00 reads as 256.
        return input.readInt();
    }

    /**
     * 读取Long
     */
    public long readLong() throws IOException {
        int type = input.read();
        if (type != 4)
            throw new IOException(String.format(Locale.US, "Invalid type %d, expected %d", type, 4));

        return input.readLong();
    }

    /**
     * 读取Object[]
     */
    public Object[] readObjectArray() throws IOException {
        int type = input.read();
        if (type != 8)
            throw new IOException(String.format(Locale.US, "Invalid type %d, expected %d", type, 8));
        // This is an element count, not a byte length, and the elements follow with no further
        // framing.
        short len = input.readShort();

        if (len > 0) {
            Object[] data = new Object[len];

            for (int i = 0; i < len; i++) {
                // Each element carries its own tag; a nested Object[] (tag 8) has no case in the
                // switch and falls to the default.
                int objectType = input.read();
                switch (objectType) {
                    case 1:
                        data[i] = input.readByte();
                        break;
                    case 2:
                        data[i] = (short) input.readShort();
                        break;
                    case 3:
                        data[i] = input.readInt();
                        break;
                    case 4:
                        data[i] = input.readLong();
                        break;
                    case 5:
                        data[i] = readStringValue();
                        break;

                    case 7:
                        data[i] = readStringArrayValue();
                        break;

                    case 6:
                        data[i] = readBytesValue();
                        break;

                    default:
                        throw new IOException("Unsupported object type " + objectType);
                }

            }

            return data;
        }

        // A count of zero or below gives null, so an empty array written by TLVOutputStream comes
        // back as null.
        return null;
    }

    /**
     * 读取short
     */
    public short readShort() throws IOException {
        int type = input.read();
        if (type != 2)
            throw new IOException(String.format(Locale.US, "Invalid type %d, expected %d", type, 2));

        return (short) input.readShort();
    }


    /**
     * 读取String
     */
    public String readString() throws IOException {
        int type = input.read();
        if (type != 5)
            throw new IOException(String.format(Locale.US, "Invalid type %d, expected %d", type, 5));
        return readStringValue();
    }

    /**
     * 读取String[]
     */
    public String[] readStringArray() throws IOException {
        int type = input.read();
        if (type != 7)
            throw new IOException(String.format(Locale.US, "Invalid type %d, expected %d", type, 7));

        return readStringArrayValue();
    }

    /**
     * 读取字节数组值
     */
    private byte[] readBytesValue() throws IOException {
        // The length is a signed short, so at most 32767 bytes; a non-positive length reads
        // nothing more and returns null.
        short len = input.readShort();
        if (len > 0) {
            byte[] data = new byte[len];
            int c = 0;
            // DataInputStream.read may return fewer bytes than asked, so this loops until the
            // buffer is full, and running out first ends in EOFException.
            while (c < len) {
                int r = input.read(data, c, len - c);
                if (r < 0)
                    throw new EOFException();
                c += r;
            }

            return data;
        }
        return null;
    }

    /**
     * 读取String值(String,StringArray调用)
     */
    private String readStringValue() throws IOException {
        short len = input.readShort();
        if (len > 0) {
            byte[] data = new byte[len];
            int c = 0;
            while (c < len) {
                int r = input.read(data, c, len - c);
                if (r < 0)
                    throw new EOFException();
                c += r;
            }

            // Decoded with the platform default charset, as the writer encodes it; for example 05
            // 00 02 68 69 gives "hi".
            return new String(data);
        }
        return null;
    }

    /**
     * 读取String[]值
     */
    private String[] readStringArrayValue() throws IOException {
        // This is a count of strings, and each string then has only its own length and bytes with
        // no per-element tag, so an empty element comes back as null.
        short len = input.readShort();
        if (len > 0) {
            String[] arr = new String[len];
            for (int i = 0; i < len; i++) {
                arr[i] = readStringValue();
            }
            return arr;
        }

        return null;
    }
}
