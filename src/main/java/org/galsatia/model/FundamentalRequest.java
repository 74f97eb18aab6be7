/*
 * Builds the FlatBuffers request payload for protocol version 4. buildBodyContent creates a
 * builder, connects an advertising-ID helper, and calls the subclass's buildRequest. That method
 * adds its tables, usually including createBaseInfo and createDeviceInfo, and the finished bytes
 * are then copied out. createBaseInfo gathers system, host, network and encryption sub-tables from
 * getZeusBaseInfo, and each part becomes 0 (absent) when its data is missing. Every child table
 * and string is finished before its parent table starts.
 */
package org.galsatia.model;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.google.flatbuffers.FlatBufferBuilder;

import java.nio.ByteBuffer;
import java.util.List;

import okhttp3.Request;

import org.obvabex.common.utils.AdvertisingIdClientHelper;
import org.obvabex.common.utils.CipherUtil;
import org.galsatia.ZeusFieldFlags;
import org.galsatia.exception.ZeusRequestBuildFailException;
import org.galsatia.fb.protocol.baseinfo.BaseInfo;
import org.galsatia.fb.protocol.baseinfo.DeviceInfo;
import org.galsatia.fb.protocol.baseinfo.EncryptInfo;
import org.galsatia.fb.protocol.baseinfo.HostInfo;
import org.galsatia.fb.protocol.baseinfo.NetworkInfo;
import org.galsatia.fb.protocol.baseinfo.SystemInfo;
import org.galsatia.utils.ZeusUtils;

/**
 * <p>
 * 类描述 - 最基础的Request，使用Google的FlatBuffer协议
 * </p>
 */
public abstract class FundamentalRequest extends XalRequest {
    public String appLang;
    public String appVersionName;

    public FundamentalRequest(Context context, String moduleName) {
        super(context, moduleName);
    }

    @Override
    public byte getProtocolVersion() {
        // Written as the version byte in the frame that XalProtocolRequest produces.
        return 4;
    }

    /**
     * Must add the full payload and return true. Returning false or throwing makes
     * buildBodyContent fail.
     */
    public abstract boolean buildRequest(FlatBufferBuilder builder) throws ZeusRequestBuildFailException;

    public final int createBaseInfo(FlatBufferBuilder builder, @Nullable ZeusKeyInfo publicKeyInfo) {
        ZeusBaseInfo baseInfo = getZeusBaseInfo();
        // Java evaluates arguments left to right, so the system, host, network and encryption
        // tables are all finished before BaseInfo's own object is opened. FlatBuffers requires
        // this.
        return BaseInfo.createBaseInfo(builder,
                createSystemInfoOffset(builder, baseInfo),
                createHostInfoOffset(builder, baseInfo),
                createNetworkInfoOffset(builder, baseInfo),
                createEncryptInfoOffset(builder, publicKeyInfo));
    }

    public final int createBaseInfo(FlatBufferBuilder builder) {
        // A null key makes the encryption step fall back to the built-in key.
        return createBaseInfo(builder, null);
    }

    /**
     * 创建加密
     */
    private int createEncryptInfoOffset(FlatBufferBuilder builder, @Nullable ZeusKeyInfo publicKeyInfo) {
        // With no key passed in and no built-in key, it returns 0 and BaseInfo carries no
        // encryption info.
        if (null == publicKeyInfo) {
            publicKeyInfo = getBuiltInPublicKey(getContext());
            if (null == publicKeyInfo) {
                return 0;
            }
        }

        // Each call makes a fresh AES key and encrypts the content from
        // ZeusUtils.createEncryptContent with it. The AES key is then wrapped with the RSA public
        // key. Key, ciphertext and IV are each Base64-encoded with no padding and no line breaks.
        byte[] aesKey = CipherUtil.AES.generateKey();
        CipherUtil.AES.CipherResult result = CipherUtil.AES.encrypt(aesKey, ZeusUtils.createEncryptContent(this));
        // If AES encryption yields no result, the encryption part is left absent rather than
        // failing the request.
        if (null == result) {
            return 0;
        }

        String aesKeyResult = Base64.encodeToString(CipherUtil.RSA.encryptByPublicKey(publicKeyInfo.key, aesKey), Base64.NO_PADDING | Base64.NO_WRAP);
        String encryptContent = Base64.encodeToString(result.cipherText, Base64.NO_PADDING | Base64.NO_WRAP);
        String iv = Base64.encodeToString(result.iv, Base64.NO_PADDING | Base64.NO_WRAP);
        // The public key's version is stored next to the wrapped key.
        return buildEncryptInfo(builder, TYPE_ENCRYPT_AES, aesKeyResult, iv, publicKeyInfo.version, encryptContent);
    }

    private int buildEncryptInfo(FlatBufferBuilder builder, int type, String key, String iv, int version, String conent) {
        // The strings are created while the arguments are evaluated, before EncryptInfo opens its
        // object. Type and version are cast to short, so values above 32767 wrap.
        return EncryptInfo.createEncryptInfo(
                builder,
                (short) type,
                ZeusUtils.createString(builder, key),
                ZeusUtils.createString(builder, iv),
                (short) version,
                ZeusUtils.createString(builder, conent)
        );
    }

    public final static short TYPE_ENCRYPT_AES = 0x1;

    private int createSystemInfoOffset(FlatBufferBuilder builder, ZeusBaseInfo baseInfo) {
        if (null == baseInfo) {
            return 0;
        }

        ZeusBaseInfo.SystemInfo systemInfo = baseInfo.systemInfo;
        if (null == systemInfo) {
            return 0;
        }

        final int androidId = ZeusUtils.createString(builder, systemInfo.androidId);
        final int advertisingId = ZeusUtils.createString(builder, systemInfo.advertisingId);
        final boolean isLimitAdTracking = systemInfo.isLimitAdTracking;
        final byte charging = systemInfo.charging;
        final byte batteryLevel = systemInfo.batteryLevel;
        // SIM country is never sent; an offset of 0 leaves the field absent.
        final int simCountry = 0;
        final int locale = ZeusUtils.createString(builder, systemInfo.locale);
        final int ip = ZeusUtils.createString(builder, systemInfo.ip);
        // Client time is taken at build time, not read from the cached systemInfo.
        final long clientTime = System.currentTimeMillis();
        final short localZone = systemInfo.localZone;
        final int memoryFree = systemInfo.memoryFree;
        final int storageFree = systemInfo.storageFree;
        final int sdkLevel = systemInfo.sdkLevel;
        final int osVersion = ZeusUtils.createString(builder, systemInfo.osVersion);
        final boolean installNonMarketApps = systemInfo.installNonMarketApps;
        final boolean isRoaming = systemInfo.isRoaming;
        // The three connection statistics are fixed at -1. Because -1 differs from the default 0,
        // they are stored explicitly.
        final long lastConnectTime = -1;
        final long lastResponseTime = -1;
        final int lastTransferRate = -1;
        final long elapsedTime = systemInfo.elapsedTime;
        final int gpVersion = ZeusUtils.createString(builder, systemInfo.gpVersion);
        final int gmsVersion = ZeusUtils.createString(builder, systemInfo.gmsVersion);

        return SystemInfo.createSystemInfo(builder,
                androidId,
                advertisingId,
                isLimitAdTracking,
                charging,
                batteryLevel,
                simCountry,
                locale,
                ip,
                clientTime,
                localZone,
                memoryFree,
                storageFree,
                sdkLevel,
                osVersion,
                installNonMarketApps,
                isRoaming,
                lastConnectTime,
                lastResponseTime,
                lastTransferRate,
                elapsedTime,
                gpVersion,
                gmsVersion);
    }

    private int createHostInfoOffset(FlatBufferBuilder builder, ZeusBaseInfo baseInfo) {
        if (null == baseInfo) {
            return 0;
        }

        ZeusBaseInfo.HostInfo hostInfo = baseInfo.hostInfo;
        if (null == hostInfo) {
            return 0;
        }

        // tags are written into the builder before the other strings
        final int tags;
        List<String> hostTags = hostInfo.tags;
        if (hostTags != null) {
            // Each tag string is created first, and then a vector of their offsets. An empty list
            // gives an empty vector, while a null list gives 0, so the field is absent.
            int tagCount = hostTags.size();
            int[] tagsResult = new int[tagCount];

            for (int i = 0; i < tagCount; i++) {
                tagsResult[i] = ZeusUtils.createString(builder, hostTags.get(i));
            }

            tags = HostInfo.createTagsVector(builder, tagsResult);
        } else {
            tags = 0;
        }

        final int clientId = ZeusUtils.createString(builder, hostInfo.clientId);
        final int channelId = ZeusUtils.createString(builder, hostInfo.channelId);
        // The module name comes from this request, not from hostInfo.
        final int module = ZeusUtils.createString(builder, getModuleName());
        final int packageName = ZeusUtils.createString(builder, hostInfo.packageName);
        final int versionCode = hostInfo.versionCode;
        final int versionName = ZeusUtils.createString(builder, hostInfo.versionName);
        final int signHash = ZeusUtils.createString(builder, hostInfo.signHash);
        final int installerSource = ZeusUtils.createString(builder, hostInfo.installerSource);
        final long installTime = hostInfo.installTime;
        final long updateTime = hostInfo.updateTime;
        final short isSystem = hostInfo.isSystem;

        final int token = ZeusUtils.createString(builder, hostInfo.token);
        final int appId = ZeusUtils.createString(builder, hostInfo.appID);
        final int ocid = ZeusUtils.createString(builder, hostInfo.ocid);

        return HostInfo.createHostInfo(builder,
                clientId,
                channelId,
                module,
                packageName,
                versionCode,
                versionName,
                signHash,
                installerSource,
                installTime,
                updateTime,
                isSystem,
                tags,
                token,
                appId,
                ocid);
    }

    private int createNetworkInfoOffset(FlatBufferBuilder builder, ZeusBaseInfo baseInfo) {
        if (null == baseInfo) {
            return 0;
        }

        ZeusBaseInfo.NetworkInfo networkInfo = baseInfo.networkInfo;
        if (null == networkInfo) {
            return 0;
        }

        final int netIf = ZeusUtils.createString(builder, networkInfo.networkInterface);
        final boolean isVpn = networkInfo.isVpn;
        final boolean isProxy = networkInfo.isProxy;
        // The IP allocation field is always 0, so it is absent.
        final int ipAlloc = 0;
        final int networkType = networkInfo.networkType;

        return NetworkInfo.createNetworkInfo(builder,
                netIf,
                isVpn,
                isProxy,
                ipAlloc,
                networkType);
    }

    public final int createDeviceInfo(FlatBufferBuilder builder) {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        defaultDisplay.getMetrics(dm);
        short[] resolutionVector = new short[3];
        // Height, width and density are cast to short, so any value above 32767 wraps.
        resolutionVector[0] = (short) dm.heightPixels;
        resolutionVector[1] = (short) dm.widthPixels;
        resolutionVector[2] = (short) dm.densityDpi;

        int brand = 0;
        int model = 0;
        // Root and language are always -1.
        int root = -1;
        int language = -1;
        ZeusFieldFlags flag = getFieldFlag();
        // Field-flag bit 32 gates isPad. Bits 32768 and 65536 gate brand and model, and an unset
        // bit leaves that string at 0 (absent).
        boolean collectCpuCoreCount = flag.supportField(32);

        if (flag.supportField(32768)) {
            brand = ZeusUtils.createString(builder, Build.MANUFACTURER);
        }
        if (flag.supportField(65536)) {
            model = ZeusUtils.createString(builder, Build.MODEL);
        }
        // Because of short-circuit evaluation, isPad() is called only when flag 32 is set.
        boolean isPad = collectCpuCoreCount && isPad();
        // The resolution vector is finished before createDeviceInfo opens its table.
        int resolution = DeviceInfo.createResolutionVector(builder, resolutionVector);
        return DeviceInfo.createDeviceInfo(builder,
                resolution,
                brand,
                model,
                root,
                language,
                isPad,
                0,
                0);
    }

    @Override
    public final String getAppVersionName() {
        return appVersionName;
    }

    public final void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    @Override
    public final String getAppLang() {
        return appLang;
    }

    private boolean connectAndBuild(FlatBufferBuilder builder) throws ZeusRequestBuildFailException {
        AdvertisingIdClientHelper helper = new AdvertisingIdClientHelper(getContext());
        // The helper is connected before buildRequest runs, on the same thread.
        helper.connect();
        return buildRequest(builder);
    }

    @Deprecated
    public void buildRequest(Request.Builder builder) {

    }

    @Override
    public void configRequest(Request.Builder builder) {
        super.configRequest(builder);
        buildRequest(builder);
    }

    @Override
    public byte[] buildBodyContent() throws ZeusRequestBuildFailException {
        // Initial capacity 0; the builder grows its buffer as needed.
        FlatBufferBuilder builder = new FlatBufferBuilder(0);
        boolean result = false;
        try {
            // Every exception from connecting or building is swallowed here, so the thrown
            // exception below is the only failure a caller sees.
            result = connectAndBuild(builder);
        } catch (Exception ignored) {
        }

        if (!result) {
            throw new ZeusRequestBuildFailException("onBuildRequest return FALSE");
        }
        // FlatBufferBuilder fills its buffer from the end backward. The buffer's position marks
        // where the finished data starts, and offset() gives its length. For example, with
        // capacity 64 and offset 20, the bytes from 44 to 63 are copied.
        ByteBuffer byteBuffer = builder.dataBuffer();
        byte[] buffer = byteBuffer.array();
        int offset = byteBuffer.position();
        byte[] buildBody = new byte[builder.offset()];
        System.arraycopy(buffer, offset, buildBody, 0, buildBody.length);
        return buildBody;
    }
}
