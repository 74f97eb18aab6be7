/*
 * Frames a binary POST body. The bytes from buildBodyContent are raw-deflated at best compression,
 * XOR-encoded through SimpleEncryptOutputStream, and checksummed with CRC32. They are then written
 * after a header: an optional prefix, the version byte, an optional OS byte, the length, the
 * checksum, optional package info and an optional extra header. When prebuilding is on,
 * preBuildBody renders the frame once into memory, writeTo replays it, and contentLength reports
 * its size.
 */
package org.galsatia.model;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import okhttp3.MediaType;

import okio.BufferedSink;
import okio.Okio;

import org.apache.commons.io.IOUtils;
import org.obvabex.common.utils.PackageInfoUtil;
import org.galsatia.IZeusNetworkMonitor;
import org.galsatia.ZeusNetworkLayer;
import org.galsatia.encapsulation.SimpleEncryptOutputStream;
import org.galsatia.exception.ZeusRequestBuildFailException;

public abstract class XalProtocolRequest extends AbstractZeusPostRequest {

    public final Context context;
    public final String moduleName;
    /**
     * Set to true only while preBuildBody renders, so that writeTo builds the frame instead of
     * replaying it.
     */
    public boolean preBuilding;
    public ByteArrayOutputStream preBuildStream;
    /**
     * Stays -1, meaning unknown length, until a prebuild completes.
     */
    public long preBuildLength = -1;

    public XalProtocolRequest(Context context, String moduleName) {
        this.context = context;
        this.moduleName = moduleName;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/octet-stream");
    }

    public abstract byte getProtocolVersion();

    public boolean supportPreBuildBody() {
        return false;
    }

    @Override
    public void preBuildBody() throws IOException {
        if (!supportPreBuildBody()) {
            return;
        }
        preBuilding = true;
        // Each prebuild replaces the earlier stream.
        preBuildStream = new ByteArrayOutputStream();
        BufferedSink sink = Okio.buffer(Okio.sink(this.preBuildStream));
        // Every IO error propagates, cancellation or not, so a partial stream is never sent.
        this.writeTo(sink);
        this.preBuilding = false;
        // The frame size is recorded only after a successful write.
        preBuildLength = this.preBuildStream.size();
    }

    @Override
    public long contentLength() {
        return preBuildLength;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Replays the prebuilt bytes as they are, without compressing or checksumming again.
        if (!preBuilding && preBuildStream != null) {
            preBuildStream.writeTo(sink.outputStream());
            return;
        }
        byte[] buffer = compressAndEncryptBody();
        if (buffer == null) {
            throw new ZeusRequestBuildFailException("buildBody is null");
        }
        CRC32 crc32 = new CRC32();
        crc32.update(buffer);
        // The 32-bit CRC value is cast to int, which keeps all of its bits.
        int checkSum = (int) crc32.getValue();

        insertAtBeginBody(sink);
        // write version
        byte version = getProtocolVersion();
        sink.writeByte(version);

        if (uploadOSType()) {
            //写入操作系统类型
            sink.writeByte(0);
        }

        // write length
        sink.writeInt(buffer.length);
        // write data checkSum
        sink.writeInt(checkSum);
        // write pkg info
        if (includePackageInfoHeader()) {
            writePackageInfo(sink);
        }
        appendHeader(sink);
        // write data
        sink.write(buffer);

        // Measured from the sink's buffer before the flush, and reported with the URL to any
        // network monitor.
        long sumBytes = sink.buffer().size();

        ZeusNetworkLayer networkLayer = getNetworkLayer();
        if (networkLayer != null) {
            IZeusNetworkMonitor monitor = networkLayer.getMonitor();
            if (monitor != null) {
                monitor.onRequest(getRequestUrl().toString(), sumBytes);
            }
        }

        sink.flush();
    }

    public boolean uploadOSType() {
        return false;
    }

    public boolean includePackageInfoHeader() {
        return false;
    }

    public void appendHeader(BufferedSink sink) {

    }

    public void insertAtBeginBody(BufferedSink sink) throws IOException {

    }

    private byte[] compressAndEncryptBody() throws IOException {
        byte[] buffer = buildBodyContent();
        byte xorKey = getXORKey();
        // The true flag selects raw deflate with no zlib header or trailer. Data flows through the
        // deflater into the XOR stream and then into the byte array, so the XOR is applied after
        // compression.
        Deflater def = new Deflater(Deflater.BEST_COMPRESSION, true);
        ByteArrayOutputStream compressBuffer = new ByteArrayOutputStream();
        DeflaterOutputStream dos = new DeflaterOutputStream(new SimpleEncryptOutputStream(compressBuffer, xorKey), def);
        try {
            dos.write(buffer);
            dos.flush();
            // finish writes the remaining compressed data. Any exception returns null, which
            // writeTo turns into ZeusRequestBuildFailException.
            dos.finish();
            return compressBuffer.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            IOUtils.closeQuietly(dos);
            // A Deflater supplied to DeflaterOutputStream is not ended when the stream closes, so
            // end() is called here to free its native memory.
            def.end();
        }
    }

    public abstract byte[] buildBodyContent() throws IOException;

    public abstract byte getXORKey();

    @Override
    public String getModuleName() {
        return moduleName;
    }

    private void writePackageInfo(BufferedSink sink) {
        try {
            CRC32 crc32 = new CRC32();
            // Writes 8 bytes: the CRC32 of the package name, then the app's version code. IO
            // errors are ignored.
            crc32.update(getContext().getPackageName().getBytes());
            sink.writeInt((int) crc32.getValue());
            sink.writeInt(PackageInfoUtil.getSelfVersionCode(getContext()));
        } catch (IOException e) {
            //ignore
        }
    }

}
