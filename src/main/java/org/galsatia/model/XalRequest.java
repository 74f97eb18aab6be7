/*
 * Extends the protocol request with app and device values that a concrete subclass must supply,
 * such as channel, client id, token, tags, language and signature hash. getZeusBaseInfo passes
 * this object to ZeusBaseInfoUtil, which assembles a ZeusBaseInfo that is then cached. The final
 * intercept reads the local address of the connection socket, records the interface name and
 * connection type in fields, and then hands the chain to the parent intercept. getBuiltInPublicKey
 * picks between a key read through PropReader and the key held in RsaPublicKeyHolder.
 */
package org.galsatia.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;

import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Response;

import org.bridevo.propreader.PropReader;
import org.obvabex.common.net.NetworkInfoUtil;
import org.galsatia.ZeusKeys.RsaPublicKeyHolder;
import org.galsatia.utils.ZeusBaseInfoUtil;
import org.galsatia.utils.ZeusUtils;
import zeus.config.ConfigTable;

public abstract class XalRequest extends XalProtocolRequest {

    /**
     * Interface name found for the local address during the last intercept; null when it could not
     * be determined.
     */
    public String networkInterfaceName;

    /**
     * Connection type of the last intercepted request.
     */
    public int networkType = 0;

    public ZeusBaseInfo zeusBaseInfo;
    /**
     * Context kept for getContext, the installer lookup and base info creation.
     */
    public Context context2;


    @Deprecated
    public XalRequest(Context context) {
        // Supplies an empty module name for callers of the deprecated one-argument form.
        super(context, "");
        context2 = context;
    }

    public XalRequest(Context context, String module) {
        super(context, module);
        context2 = context;
    }

    public abstract String getChannelId(Context context);

    public abstract String getAppVersionName();

    public abstract List<String> getTags(Context context);

    public abstract String getToken(Context context);

    public abstract String getAppLang();

    public abstract byte[] getSignatureHash();

    public abstract String getClientId(Context context);

    @Nullable
    public static ZeusKeyInfo getBuiltInPublicKey(Context c) {
        // Reads the latest "z_p_f.p2" config if one exists; otherwise the embedded key with
        // version 1 is used, when there is one.
        ByteBuffer byteBuffer = PropReader.openLatest(c, "z_p_f.p2");
        if (byteBuffer != null) {
            // The buffer is read as a ConfigTable: count gives the key version, narrowed to a
            // byte, and label holds the key as Base64 text that is decoded into bytes.
            ConfigTable table = ConfigTable.rootAs(byteBuffer);
            String key = table.label();
            return new ZeusKeyInfo((byte) table.count(), Base64.decode(key, Base64.NO_WRAP));
        }else if (RsaPublicKeyHolder.encodedPublicKey.length > 0) {
            return new ZeusKeyInfo((byte) 1, RsaPublicKeyHolder.encodedPublicKey);
        }
        // The embedded key is an empty placeholder: there is no key, so no EncryptInfo is written.
        return null;
    }

    public abstract String getOldClientId();

    public abstract String getFakeIp();

    public String getInstallerSource() {
        // Asks the PackageManager which package installed this app, passing the stored context's
        // own package name.
        return TextUtils.isEmpty("") ? context2.getPackageManager().getInstallerPackageName(context2.getPackageName()) : "";
    }

    /**
     * Lazily creates the base info and caches it.
     */
    public ZeusBaseInfo getZeusBaseInfo() {
        // Built on the first call and reused afterwards, so later changes in device or app state
        // do not appear in the cached object.
        if (zeusBaseInfo == null) {
            zeusBaseInfo = ZeusBaseInfoUtil.createZeusBaseInfo(context2, this);
        }
        return zeusBaseInfo;
    }

    @Override
    public final Context getContext() {
        return context2;
    }


    public final String getNetworkInterfaceName() {
        return networkInterfaceName;
    }

    public final int getNetworkType() {
        return networkType;
    }

    public boolean uploadPri() {
        return false;
    }

    /**
     * Get network's media type for info collection.
     */
    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        // These stay null and 0 when the chain has no connection, the socket or local address is
        // missing, or any lookup throws.
        String interfaceName = null;
        int type = 0;
        try {
            Connection conn = chain.connection();
            Socket socket = conn != null ? conn.socket() : null;
            InetAddress address = socket != null ? socket.getLocalAddress() : null;
            if (address != null) {
                interfaceName = ZeusUtils.getNetworkInterfaceName(address);
                type = NetworkInfoUtil.getConnectionType(context2, address);
            }
        } catch (Exception e) {
            // silence
        }

        // Both fields are overwritten on every intercept, so they describe only the most recent
        // request.
        networkInterfaceName = interfaceName;
        networkType = type;
        // The parent intercept continues the chain, and its response is returned unchanged.
        return super.intercept(chain);
    }

    /**
     * @return true for pad version, false for mobile version.
     */
    public abstract boolean isPad();


}
