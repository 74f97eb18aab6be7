package org.obvabex.tlv;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 加密流
 */
public class SimpleEncryptOutputStream extends FilterOutputStream {
	public final byte key;

	public SimpleEncryptOutputStream(OutputStream out,byte key) {
		super(out);
		this.key = key;
	}

	/**
	 * Writes next byte of data to the output stream.
	 *
	 * @see FilterOutputStream
	 */
	@Override
	public void write(int b) throws IOException {
		out.write((b & 0xff) ^ key);
	}


	@Override
	public void write(byte[] data) throws IOException {
		for (int i = 0; i < data.length; i++) {
			write(data[i]);
		}
	}

	/**
	 * Same as {@link FilterOutputStream#write(byte[] b, int off, int len)} except that this method encrypt bytes before write.
	 */
	@Override
	public void write(byte[] data, int offset, int length) throws IOException {
		for (int i = 0; i < length; i++) {
			write(data[offset + i]);
		}
	}

}
