/*
 * Reads a framed binary response. A non-success HTTP code gives result code -2. Otherwise the
 * frame is checked, its body is decrypted and the bytes go to the subclass's onParse. The frame is
 * a version byte, a signed length, a CRC32 and then the body. A mismatch, an exception or a null
 * parse gives code -3. The request set through setRequest must be an XalProtocolRequest, because
 * its protocol version, XOR key, context and URL are all read during parsing.
 */
package org.galsatia.parser;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;

import okhttp3.Response;

import okio.BufferedSource;

import org.apache.commons.io.IOUtils;
import org.galsatia.ZeusRequestResult;
import org.galsatia.encapsulation.SimpleDecryptInputStream;
import org.galsatia.model.XalProtocolRequest;
import org.galsatia.utils.SessionStats;

public abstract class FlatBufferParser<T> extends AbstractZeusResponseParser<T> {

    public String logTag;
    public Context context;

    public FlatBufferParser(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }

    @Override
    public void onModuleNameChanged(String moduleName) {
        // The tag follows the module name, so module "ads" gives "Zeus.FlatBufferParser.ads".
        logTag = "Zeus.FlatBufferParser." + moduleName;
    }

    @Override
    public final ZeusRequestResult<T> parser(Response response) {
        ZeusRequestResult<T> result;
        if (response.isSuccessful()) {
            result = parseResponse(response);
        } else {
            result = new ZeusRequestResult<T>(-2, response.code());
        }
        return result;
    }

    /**
     * Runs before the version byte is read, so a subclass can consume a prefix here.
     */
    public void readResponseBegin(BufferedSource reader) throws IOException {
    }

    private ZeusRequestResult<T> parseResponse(Response response) {
        // Starts as -3 so that every early return reports a failed parse together with the HTTP
        // code.
        ZeusRequestResult<T> result = new ZeusRequestResult<T>(-3, response.code());
        BufferedSource reader = response.body().source();
        try {
            readResponseBegin(reader);
            byte protocolVersion = reader.readByte();
            XalProtocolRequest request = (XalProtocolRequest) getRequest();
            if (protocolVersion != request.getProtocolVersion()) {
                return result;
            }
            final int encodedLen = reader.readInt();
            if (encodedLen < 0) {
                return result;
            }
            // The CRC is masked to an unsigned 32-bit value and later compared only on its low 32
            // bits.
            final long crc = reader.readInt() & 0x00000000FFFFFFFFL;

            reader.require(encodedLen);
            byte[] body = reader.readByteArray(encodedLen);
            // Cost is clamped to at least 1 ms so the division cannot be by zero. The rate counts
            // the body plus 9 header bytes, so 991 body bytes over 10 ms gives 100.
            final long cost = Math.max(System.currentTimeMillis() - response.receivedResponseAtMillis(), 1);
            final int rate = (int) (((encodedLen + 4 + 1 + 4) * 1.0f / cost));
            // The body is fully read by this point, so the response is closed before the CRC check
            // and decoding.
            closeResponse(response);
            SessionStats.saveTransferRate(request.getContext(), request.getRequestUrl().toString(), rate);
            CRC32 crc32 = new CRC32();
            crc32.update(body);
            if (((int) crc32.getValue()) != ((int) crc)) {
                return result;
            }
            // parse the body
            result = parseBody(body);
        } catch (Exception e) {
            return result;
        }
        // Copies the HTTP code onto the result built by parseBody.
        try {
            result.httpCode = response.code();
        } catch (Exception ignore) {
        }
        return result;
    }

    private ZeusRequestResult<T> parseBody(byte[] body) {
        byte XORKey = ((XalProtocolRequest) getRequest()).getXORKey();
        SimpleDecryptInputStream is = new SimpleDecryptInputStream(new ByteArrayInputStream(body), XORKey);
        try {
            final T result = onParse(ByteBuffer.wrap(IOUtils.toByteArray(is)));
            return result != null ?  new ZeusRequestResult<T>(result) : new ZeusRequestResult<T>(-3);
        } catch (Exception ignore) {
            return  new ZeusRequestResult<T>(-3);
        } finally {
            try {
                is.close();
            } catch (IOException ignore) {
            }
        }
    }

    public abstract T onParse(ByteBuffer bb);

}
