/*
 * Compresses a byte range into raw deflate data at level 9, with no zlib header or checksum, and
 * expands such data back. decode only accepts what encode produces because both use the same
 * headerless mode.
 */
package org.obvabex.common.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.commons.io.IOUtils;

public class ObfuscationUtil {
	public static byte[] encode(byte[] data) {
		return encode(data,0,data.length);
	} 
	
	public static byte[] encode(byte[] data,int start,int len) {
		Deflater df = new Deflater(9, true);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DeflaterOutputStream dos = new DeflaterOutputStream(bos, df);
		try {
			dos.write(data,start,len);
			dos.finish();
			dos.flush();
		} catch (Exception e) {
		} finally {
			try {
				dos.close();
			} catch (IOException e) {

			}
			// end() releases the native zlib memory, because closing the stream does not end a
			// Deflater passed in explicitly.
			df.end();
		}
		// If writing fails, the exception is swallowed and whatever was produced so far is
		// returned, which may be empty.
		return bos.toByteArray();
	}

	public static byte[] decode(byte[] data) {
		InflaterInputStream is = null;
		Inflater inf = new Inflater(true);
		try {
			is = new InflaterInputStream(new ByteArrayInputStream(data),
					inf);
			return IOUtils.toByteArray(is);
		} catch (Exception e) {
			// Malformed input yields null instead of an exception, so callers must check the
			// result.
			return null;
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (Exception e) {

				}
			inf.end();
		}
	}
}
