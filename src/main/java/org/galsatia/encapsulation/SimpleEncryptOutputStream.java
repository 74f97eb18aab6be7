/*
 * Writes every byte to the wrapped stream XORed with one key byte, with no compression; both array
 * writes funnel through the single-byte write.
 */
package org.galsatia.encapsulation;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 对写入的数据进行异或加密
 *
 */
public class SimpleEncryptOutputStream extends FilterOutputStream {

    public final byte key;

    public SimpleEncryptOutputStream(OutputStream out, byte key){
        super(out);
        this.key = key;
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException {
        for(int i=0; i<length; i++){
            write(bytes[offset+i]);
        }
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        for(int i=0; i<bytes.length; i++){
            write(bytes[i]);
        }
    }

    /**
     * For example, key 0x5A and byte 0x41 give 0x1B; the wrapped stream keeps only the low eight
     * bits, so a negative key still yields a valid byte.
     */
    @Override
    public void write(int oneByte) throws IOException {
        // 异或加密
        out.write((oneByte & 0xff) ^ key);
    }
}
