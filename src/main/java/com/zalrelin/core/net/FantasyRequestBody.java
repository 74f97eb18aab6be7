/*
 * Base request for this module's protocol. Subclasses supply the plain payload through
 * onBuildBody, and the final buildBodyContent passes it to Encrypter. The result is a JSON
 * envelope holding the wrapped AES key, the IV, the key version, the ciphertext, the cipher type
 * and the app's own version code. The protocol version and the XOR key both return 0x5, and the
 * package-info header is requested.
 */
package com.zalrelin.core.net;

import android.annotation.SuppressLint;
import android.content.Context;

import org.obvabex.common.utils.PackageInfoUtil;
import org.json.JSONObject;
import org.galsatia.exception.ZeusRequestBuildFailException;
import org.galsatia.model.XalProtocolRequest;

@SuppressLint("LongLogTag")
public abstract class FantasyRequestBody extends XalProtocolRequest {

    public static final String TAG = "Fantasy.FantasyRequestBody";

    public static final boolean DEBUG = false;

    public FantasyRequestBody(Context context, String serverUrl) {
        super(context, serverUrl);
    }

    @Override
    public final byte[] buildBodyContent() throws ZeusRequestBuildFailException {
        // onBuildBody runs first, and any exception it throws propagates before any encryption
        // happens.
        return encryptBody(onBuildBody());
    }

    public abstract byte[] onBuildBody() throws ZeusRequestBuildFailException;

    private byte[] encryptBody(byte[] bodyOriginBytes) throws ZeusRequestBuildFailException {
        Encrypter.EncryptBody encryptBody =
                new Encrypter().encryptBody(bodyOriginBytes);

        JSONObject jsonObject = new JSONObject();
        try {
            // When encryptBody returned null, this first field access throws NullPointerException,
            // which the catch below turns into ZeusRequestBuildFailException.
            jsonObject.put(NetParams.KEY, encryptBody.encryptAESKey);
            jsonObject.put(NetParams.IV, encryptBody.iv);
            jsonObject.put(NetParams.VC, encryptBody.publicKeyVersion);
            jsonObject.put(NetParams.ENCRYT, encryptBody.body);
            jsonObject.put(NetParams.TYPE, Encrypter.TYPE_AES);
            jsonObject.put(NetParams.PUB_VC,
                    PackageInfoUtil.getSelfVersionCode(getContext()));
        } catch (Exception e) {
            // A body that could not be encrypted fails the request instead of going out empty.
            throw new ZeusRequestBuildFailException("encryptBody failed: " + e);
        }
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return jsonObject.toString().getBytes();
    }

    @Override
    public boolean includePackageInfoHeader() {
        return true;
    }

    @Override
    public byte getProtocolVersion() {
        return FANTASY_PROTOCOL_VERSION;
    }

    @Override
    public byte getXORKey() {
        // The protocol version value doubles as the XOR key.
        return FANTASY_PROTOCOL_VERSION;
    }

    public static final int FANTASY_PROTOCOL_VERSION = 0x5;
}
