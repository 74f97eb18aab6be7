/*
 * Builds the body of an upload POST. The constructor packs log records and device and app
 * identifiers into JSON, raw-deflates it, and runs the compressed bytes through
 * SimpleEncryptOutputStream with a fixed key byte. It stores the result in payload. contentLength,
 * contentType and writeTo all read that same field. The URL is the configured simplify server URL
 * followed by serverPath, with the common query parameters appended.
 */
package alex.upload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import okhttp3.MediaType;

import okio.BufferedSink;

import org.zenlatec.analytics.IAlexConfigBuilder;
import org.zenlatec.analytics.biz.core.domain.LogData;
import org.obvabex.common.XalContext;
import org.obvabex.common.impl.BaseXalContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galsatia.encapsulation.SimpleEncryptOutputStream;
import org.galsatia.model.AbstractZeusPostRequest;
import org.galsatia.utils.ZeusUtils;

public class SimplifyUploadRequest extends AbstractZeusPostRequest {
    public String serverPath;
    /**
     * Starts empty so that, if the constructor's build throws IOException, the request has a
     * zero-length body rather than null.
     */
    public byte[] payload = new byte[0];
    public IAlexConfigBuilder configBuilder;
    public int retryCount;
    /**
     * Key byte passed to SimpleEncryptOutputStream when the payload is built.
     */
    public final byte encryptKey = (byte) 127;

    public String tokenId;

    /**
     * The payload reports retryCount plus one as "rc", so passing 0 sends rc 1.
     */
    public SimplifyUploadRequest(List<LogData> logDataList, String path, String tokenId, int retryCount, IAlexConfigBuilder builder) {
        try {
            this.serverPath = path;
            this.configBuilder = builder;
            this.retryCount = retryCount;
            this.tokenId = tokenId;
            // An IOException from this call is swallowed, leaving payload at its empty default.
            payload = buildPayload(logDataList);
        } catch (IOException ignored) {

        }
    }


    @Override
    public String getServerUrl() {
        // Plain concatenation adds no separator, so any slash between base URL and serverPath must
        // already be in one of them.
        String url = configBuilder.getSimplifyServerUrl() + serverPath;
        return ZeusUtils.appendCommonRequestQueryParameters(BaseXalContext.getContext(), url);
    }

    @Override
    public String getModuleName() {
        return "simplify_channel";
    }


    private byte[] buildPayload(List<LogData> mLogDataList) throws IOException {
        ByteArrayOutputStream rawBos = new ByteArrayOutputStream();
        // true selects raw deflate with no zlib header or checksum, so the receiver must inflate
        // in the matching raw mode.
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION, true);
        try {
        // Bytes written to dos are compressed first, and the compressed output then passes through
        // the encrypting stream into rawBos.
        DeflaterOutputStream dos = new DeflaterOutputStream(
                new SimpleEncryptOutputStream(rawBos, encryptKey), deflater);
        JSONObject jsonPayload = new JSONObject();
        // If a put throws JSONException, the remaining fields are skipped but the partly filled
        // object is still written below.
        try {
            jsonPayload.put("client_id", XalContext.getClientId());
            jsonPayload.put("ocid", XalContext.getOldClientId());
            jsonPayload.put("aid", org.zenlatec.analytics.utils.DeviceInfoUtils.getAndroidId(BaseXalContext.getContext()));
            jsonPayload.put("pkg_name", BaseXalContext.getContext().getPackageName());
            jsonPayload.put("token_id", tokenId);
            jsonPayload.put("vc", BaseXalContext.getVersionCode());
            jsonPayload.put("nt", org.zenlatec.analytics.utils.DeviceInfoUtils.getNetworkType(BaseXalContext.getContext()));
            jsonPayload.put("rc",retryCount+1);
            jsonPayload.put("os_type", "1");
            jsonPayload.put("app_id", BaseXalContext.getAppId());
            JSONArray data = new JSONArray();
            for (int i = 0; i < mLogDataList.size(); i++) {
                data.put(mLogDataList.get(i).getData());
            }
            jsonPayload.put("data", data);
        } catch (JSONException ignored) {
        }
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        dos.write(jsonPayload.toString().getBytes());
        dos.flush();
        // finish emits the remaining compressed data and the deflate end block without closing
        // rawBos; without it, toByteArray would return a truncated stream.
        dos.finish();
        return rawBos.toByteArray();
        } finally {
            // Frees the Deflater's native memory, which DeflaterOutputStream does not release for
            // a Deflater supplied by the caller.
            deflater.end();
        }
    }

    @Override
    public long contentLength() {
        return payload.length;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/octet-stream");
    }

    @Override
    public void writeTo(BufferedSink bufferedSink) throws IOException {
        // Writes the prebuilt bytes unchanged, so repeated calls send identical bodies.
        bufferedSink.write(payload);
        bufferedSink.flush();
    }
}
