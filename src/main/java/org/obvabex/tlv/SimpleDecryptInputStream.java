package org.obvabex.tlv;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

/**
 * 解密流
 */
public class SimpleDecryptInputStream extends FilterInputStream {
	/**
	 * The inflater used for decompression
	 */
	public final Inflater inf = new Inflater(true);
	/**
	 * Input buffer for decompression
	 */
	public final byte[] buf;
	public final byte key;

	/**
	 * Number of valid bytes in the input buffer
	 */
	public int len;

	/**
	 * Skipping buffer
	 */
	public final byte[] skipBuffer = new byte[512];
	/**
	 * The flag to keep track of the stream state
	 */
	public boolean closed = false;
	/**
	 * The flag to indicate the ending of compressed data
	 */
	public boolean eof = false;

	/**
	 * Buffer for read(), single byte.
	 */
	public byte[] singleByte = new byte[1];

	/**
	 * Creates a new decompress stream for the given input stream. Also creates the internal buffer for the data.
	 *
	 * @param in  the underlying input stream
	 * @param key the byte every input byte is XORed with before inflating
	 */
	public SimpleDecryptInputStream(InputStream in, byte key) {
		super(in);
		this.key = key;
		buf = new byte[512];
	}

	/**
	 * Mark and reset are not supported.
	 *
	 * @return false
	 */
	@Override
	public boolean markSupported() {
		return false;
	}

	/**
	 * Throws <code>IOException</code> if the stream has been closed.
	 */
	private void ensureOpen() throws IOException {
		if (closed)
			throw new IOException("Stream closed");
	}

	/**
	 * Fill input buffer
	 */
	public void fill() throws IOException {
		ensureOpen();
		len = in.read(buf, 0, buf.length);
		if (len == -1) {
			throw new EOFException("Unexpected end of input stream");
		}

		for (int i = 0; i < len; i++) {
			buf[i] ^= key;
		}
		inf.setInput(buf, 0, len);
	}

	/**
	 * Returns 0 once the end of the compressed data has been reached, otherwise 1.
	 */
	@Override
	public int available() throws IOException {
		ensureOpen();
		if (eof) {
			return 0;
		}
		return 1;
	}

	/**
	 * Close the stream, free inflater first.
	 *
	 * @throws IOException
	 */
	@Override
	public void close() throws IOException {
		if (!closed) {
			inf.end();
			in.close();
			closed = true;
		}
	}

	/**
	 * Read one byte.
	 *
	 * @throws IOException
	 */
	@Override
	public int read() throws IOException {
		ensureOpen();
		return read(singleByte, 0, 1) == -1 ? -1 : singleByte[0] & 0xff;
	}

	@Override
	public long skip(long len) throws IOException {
		if (len < 0)
			throw new IllegalArgumentException("skip " + len);
		ensureOpen();
		int todo = (int) Math.min(len, Integer.MAX_VALUE);
		int count = 0;
		while (count < todo) {
			int toSkip = todo - count;
			if (toSkip > skipBuffer.length)
				toSkip = skipBuffer.length;
			int n = read(skipBuffer, 0, toSkip);
			if (n == -1) {
				eof = true;
				break;
			}
			count += n;
		}
		return count;
	}

	/**
	 * Same as {@link Inflater#inflate(byte[] b, int off, int len)}. If there is a problem parsing the compressed data then a {@link DataFormatException} will be wrapped in a {@link ZipException}.
	 *
	 * @throws IOException
	 */
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		ensureOpen();
		if (b == null)
			throw new NullPointerException();
		if (off < 0 || len < 0 || len > b.length - off)
			throw new IndexOutOfBoundsException();
		if (len == 0)
			return 0;
		try {
			int inflated;
			while ((inflated = inf.inflate(b, off, len)) == 0) {
				if (inf.finished() || inf.needsDictionary()) {
					eof = true;
					return -1;
				}
				if (inf.needsInput()) {
					fill();
				}
			}
			return inflated;
		} catch (DataFormatException ex) {
			/*
			 * wrap in ZipException
			 */
			String msg = ex.getMessage();
			if (msg == null)
				msg = "Invalid data format";
			throw new ZipException(msg);
		}
	}

}
