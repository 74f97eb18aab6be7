// Stand-in servers' side of the SDK's binary framing (org.galsatia.model.XalProtocolRequest and
// org.galsatia.parser.FlatBufferParser): reads a request frame and writes the answer frame, for the
// registration, consent and Odin stand-ins.
package com.sylatec.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public final class XalFrame {
    public final int version;
    /** The package header (CRC32 of the package name, version code), when the request sends one. */
    public int packageCrc;
    public int versionCode;
    /** The payload, XOR removed and inflated. */
    public final byte[] payload;

    private XalFrame(int version, byte[] payload) {
        this.version = version;
        this.payload = payload;
    }

    /**
     * Reads version, [OS byte], length, CRC32, [package CRC, version code], then the raw-deflated
     * payload with each byte XORed with the key. Throws when the CRC or the version is wrong.
     */
    public static XalFrame read(InputStream body, int version, boolean osByte, boolean packageHeader, int xorKey) throws IOException {
        DataInputStream in = new DataInputStream(body);
        int v = in.readUnsignedByte();
        if (v != version) {
            throw new IOException("protocol version " + v + ", expected " + version);
        }
        if (osByte) {
            in.readUnsignedByte();
        }
        int length = in.readInt();
        int crc = in.readInt();
        int packageCrc = 0;
        int versionCode = 0;
        if (packageHeader) {
            packageCrc = in.readInt();
            versionCode = in.readInt();
        }
        byte[] data = new byte[length];
        in.readFully(data);
        CRC32 crc32 = new CRC32();
        crc32.update(data);
        if ((int) crc32.getValue() != crc) {
            throw new IOException("bad CRC32");
        }
        for (int i = 0; i < data.length; i++) {
            data[i] ^= xorKey;
        }
        Inflater inflater = new Inflater(true);
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buf, 0, n);
            }
        } catch (java.util.zip.DataFormatException e) {
            throw new IOException(e);
        } finally {
            inflater.end();
        }
        XalFrame frame = new XalFrame(v, out.toByteArray());
        frame.packageCrc = packageCrc;
        frame.versionCode = versionCode;
        return frame;
    }

    public ByteBuffer buffer() {
        return ByteBuffer.wrap(payload);
    }

    /**
     * The answer FlatBufferParser reads: version, length, CRC32 of the sent bytes, then the payload
     * raw-deflated and XORed (SimpleDecryptInputStream).
     */
    public static byte[] answer(int version, int xorKey, byte[] payload) {
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION, true);
        deflater.setInput(payload);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            compressed.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        byte[] data = compressed.toByteArray();
        for (int i = 0; i < data.length; i++) {
            data[i] ^= xorKey;
        }
        CRC32 crc32 = new CRC32();
        crc32.update(data);
        ByteBuffer out = ByteBuffer.allocate(9 + data.length);
        out.put((byte) version).putInt(data.length).putInt((int) crc32.getValue()).put(data);
        return out.array();
    }

    public static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }
}
