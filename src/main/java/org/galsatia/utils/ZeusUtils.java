/*
 * Static helpers for the request layer. They read a secure setting, load a versioned public key
 * from app-private storage, and find the interface that owns an address. They also serialize
 * operator names into a FlatBuffer and tag URLs with package and version query parameters. The
 * readers return null on failure.
 */
package org.galsatia.utils;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.CheckResult;
import androidx.annotation.Nullable;

import com.google.flatbuffers.FlatBufferBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.CRC32;

import org.apache.commons.io.IOUtils;
import org.obvabex.common.utils.PackageInfoUtil;
import org.obvabex.common.utils.SimcardUtils;
import org.galsatia.fb.protocol.baseinfo.EncryptContent;
import org.galsatia.model.XalRequest;
import org.galsatia.model.ZeusKeyInfo;

public class ZeusUtils {

    public static String getAndroidId(Context context) {
        try {
            //去除getAndroidId的直接引用
            String KEY = new String(new byte[]{97, 110, 100, 114, 111, 105, 100, 95, 105, 100}, Charset.defaultCharset());
            return Settings.Secure.getString(context.getContentResolver(), KEY);
        } catch (Exception e) {
        }
        return null;
    }

    public static byte[] getPublickKey(Context context) {
        // Returns the key bytes of the built-in key from XalRequest, or null when there is none.
        ZeusKeyInfo keyInfo = XalRequest.getBuiltInPublicKey(context);
        if (keyInfo != null) {
            return keyInfo.key;
        }
        return null;
    }

    @CheckResult
    @Nullable
    public static ZeusKeyInfo readPublicKey(Context context, String fileName, byte minVersion) {
        ZeusKeyInfo keyInfo = null;
        ByteArrayOutputStream bos = null;
        InputStream is = null;
        try {
            is = context.openFileInput(fileName);
            bos = new ByteArrayOutputStream();
            if (is != null) {
                byte version = (byte) is.read();
                if (minVersion < version) {
                    byte[] buf = new byte[1024];
                    int r = -1;
                    // Copies the remaining bytes in 1 KB chunks until the end of the stream.
                    while ((r = is.read(buf)) >= 0) {
                        bos.write(buf, 0, r);
                    }
                    byte[] key = bos.toByteArray();
                    keyInfo = new ZeusKeyInfo(version, key);
                }
                return keyInfo;
            }
        } catch (IOException ignore) {
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(bos);
        }
        return null;
    }

    public static void logLongStr(String tag, String result) {
    }

    /**
     * Returns the display name of the first interface with an address equal to target. No match or
     * an exception gives null.
     */
    public static String getNetworkInterfaceName(InetAddress target) {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface face = en.nextElement();
                Enumeration<InetAddress> allAddrs = face.getInetAddresses();
                while (allAddrs.hasMoreElements()) {
                    InetAddress addr = allAddrs.nextElement();
                    if (target.equals(addr)) {
                        return face.getDisplayName();
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static byte[] createEncryptContent(XalRequest request) {
        Context context = request.getContext();
        FlatBufferBuilder fbb = new FlatBufferBuilder(0);
        final String netOperator = SimcardUtils.getNetOperator(context);
        final String simOperator = SimcardUtils.getOverrideSimOperator(context);
        // The two leading fields are 0, and a null operator name becomes offset 0, so that string
        // field is left out.
        fbb.finish(EncryptContent.createEncryptContent(fbb,
                0,
                0,
                (createString(fbb, netOperator)),
                createString(fbb, simOperator)
        ));
        return getBytes(fbb);
    }

    public static int createString(FlatBufferBuilder fbb, String str) {
        return str == null ? 0 : fbb.createString(str);
    }

    /**
     * After finish, the data runs from the buffer's position to the end of its backing array, and
     * offset() gives its length, so only the finished bytes are copied.
     */
    public static byte[] getBytes(FlatBufferBuilder fbb) {
        ByteBuffer byteBuffer = fbb.dataBuffer();
        byte[] byteArray = byteBuffer.array();
        int offset = byteBuffer.position();
        byte[] bytes = new byte[fbb.offset()];
        System.arraycopy(byteArray, offset, bytes, 0, bytes.length);
        return bytes;
    }

    public static String appendCommonRequestQueryParameters(Context context, String url) {
        // CRC of the package name and the version code are appended as query parameters
        String modulePkgName = context.getPackageName();
        final int versionCode = PackageInfoUtil.getSelfVersionCode(context);
        CRC32 crc32 = new CRC32();
        crc32.update(modulePkgName.getBytes());
        // A trailing "?" gets p and v appended directly, an existing query gets them after "&",
        // and a URL without "?" gets one added. For example, "a/b" with CRC 10 and version 5
        // becomes "a/b?p=10&v=5".
        final int end = url.indexOf('?');
        if (end == (url.length() - 1)) {
            url = String.format(Locale.US, "%sp=%d&v=%d", url, crc32.getValue(), versionCode);
        } else if (end > 0) {
            url = String.format(Locale.US, "%s&p=%d&v=%d", url, crc32.getValue(), versionCode);
        } else {
            url = String.format(Locale.US, "%s?p=%d&v=%d", url, crc32.getValue(), versionCode);
        }
        return url;
    }
}
