/*
 * Base for modules whose content is a FlatBuffers buffer: subclasses write into the builder
 * through fillBuffer, and build copies the finished bytes out through a stream chosen by
 * enableEncrypt.
 */
package alex.upload;

import com.google.flatbuffers.FlatBufferBuilder;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.zenlatec.analytics.utils.AnalyticsStore;
import org.galsatia.encapsulation.SimpleEncryptOutputStream;

public abstract class FlatBufferModule extends ModuleBuilder {

	@Override
	public boolean enableEncrypt() {
		return AnalyticsStore.isMessageEnabled(getModuleName());
	}

	@Override
	public final byte[] build() {
		FlatBufferBuilder builder = new FlatBufferBuilder();
		fillBuffer(builder);

		// The builder fills its buffer from the end, so the data starts at position and spans
		// offset() bytes.
		ByteBuffer byteBuffer = builder.dataBuffer();
		int position = byteBuffer.position();
		byte[] bytes = byteBuffer.array();
		int dataSize = builder.offset();
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		FilterOutputStream outputStream = null;
		try {
			if (enableEncrypt()) {
				// written as is; the upload request encrypts these modules with AES
				outputStream = new FilterOutputStream(bao);
			} else {
				// When AES is off for the module, the bytes instead pass through
				// SimpleEncryptOutputStream, constructed with the byte 127.
				outputStream = new SimpleEncryptOutputStream(bao,
						(byte) 127);
			}
			outputStream.write(bytes, position, dataSize);
			outputStream.flush();
			return bao.toByteArray();
		} catch (IOException e) {
			// A write failure yields null, which UploadRequest replaces with an empty module body.
			return null;
		} finally {
			try {
				if (outputStream != null)
					outputStream.close();
			} catch (IOException e) {
			}
		}
	}

	public abstract void fillBuffer(FlatBufferBuilder builder);
}
