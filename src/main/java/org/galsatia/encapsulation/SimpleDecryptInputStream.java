/*
 * Reads data that is raw deflate output with every byte XORed by one key byte. fill pulls up to
 * 512 bytes from the wrapped stream, XORs them back and hands them to the Inflater. read then
 * inflates into the caller's buffer, refilling whenever the inflater runs dry. Closing ends the
 * inflater and the wrapped stream, and the public read paths check the closed flag first.
 */
package org.galsatia.encapsulation;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

/**
 * 对输入数据进行异或解密后再解压
 *
 */
public class SimpleDecryptInputStream extends FilterInputStream {

    public final Inflater inflater;

    public final byte[] inputBuffer;

    /**
     * 密码匙
     */
    public final byte key;

    public boolean closed = false;

    public boolean endOfData = false;

    public byte[] singleByte = new byte[1];

    public final byte[] skipBuffer = new byte[512];

    public SimpleDecryptInputStream(InputStream in, byte key){
        super(in);
        // nowrap mode: the input must be raw deflate data without a zlib header or checksum.
        this.inflater = new Inflater(true);
        this.inputBuffer = new byte[512];
        this.key = key;
    }

    @Override
    public int available() throws IOException {
        ensureOpen();
        // Returns 1 as a "maybe more" hint rather than a byte count, and returns 0 only once end
        // of data was seen.
        return endOfData ? 0 : 1;
    }

    @Override
    public void close() throws IOException {
        if(!closed){
            inflater.end();
            in.close();
            closed = true;
        }
    }

    @Override
    public boolean markSupported() {
        return false;
    }


    private void ensureOpen() throws IOException {
        if(closed){
            throw new IOException("Stream closed");
        }
    }

    @Override
    public int read() throws IOException {
        ensureOpen();
        // Masking turns the signed byte into 0..255, so a 0xFF byte is not mistaken for -1, the
        // end of stream.
        return read(singleByte, 0, 1) != -1 ? singleByte[0] & 0xff : -1;
    }
    
    public int read(byte[] buf, int offset, int len) throws IOException {
        ensureOpen();
        if (buf == null) {
            throw new NullPointerException();
        }
        if (offset < 0 || len < 0 || len > buf.length - offset) {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0) {
            return 0;
        }
        try {
            int n;
            // inflate returns 0 when it needs more input, has finished, or needs a dictionary; the
            // loop refills only in the first case and treats the other two as end of data.
            while ((n = inflater.inflate(buf, offset, len)) == 0) {
                if (inflater.finished() || inflater.needsDictionary()) {
                    endOfData = true;
                    return -1;
                }
                if (inflater.needsInput()) {
                    // fill throws EOFException if the wrapped stream ends before the inflater has
                    // finished.
                    fill();
                }
            }
            return n;
        } catch (DataFormatException e) {
            String s = e.getMessage();
            // Corrupt compressed data surfaces as a ZipException, an IOException, which keeps
            // within the declared throws clause.
            throw new ZipException(s != null ? s : "Invalid data format");
        }
    }

    /**
     * Skips specified number of bytes of uncompressed data.
     * @param n the number of bytes to skip
     * @return the actual number of bytes skipped.
     * @exception IOException if an I/O error has occurred
     * @exception IllegalArgumentException if {@code n < 0}
     */
    public long skip(long n) throws IOException {
        if (n < 0) {
            throw new IllegalArgumentException("skip " + n);
        }
        ensureOpen();
        // Skips at most Integer.MAX_VALUE bytes per call, decompressing through skipBuffer in
        // chunks of up to 512.
        int max = (int)Math.min(n, Integer.MAX_VALUE);
        int total = 0;
        while (total < max) {
            int len = max - total;
            if (len > skipBuffer.length) {
                len = skipBuffer.length;
            }
            len = read(skipBuffer, 0, len);
            if (len == -1) {
                endOfData = true;
                break;
            }
            total += len;
        }
        return total;
    }

    public int lastReadCount;
    public void fill() throws IOException {
        ensureOpen();
        lastReadCount = in.read(inputBuffer, 0, inputBuffer.length);
        if (lastReadCount == -1) {
            // 说明没有更多数据可以读了
            throw new EOFException("Unexpected end of input stream");
        }

        // 解密(也就是异或上key密钥)
        for(int i=0; i<lastReadCount; i++){
            // XOR is its own inverse, so applying the same key restores the bytes as they were
            // before XOR, ahead of inflation.
            inputBuffer[i] ^= key;
        }

        inflater.setInput(inputBuffer, 0, lastReadCount);
    }
}
