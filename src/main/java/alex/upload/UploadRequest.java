/*
 * Builds the analytics upload body. Each module from UploadData is built, optionally AES-encrypted
 * with a per-request key and IV, and described by offset and length in a FlatBuffers AlexMessage
 * that also carries the RSA-encrypted AES key. writeTo puts a fixed header before that body,
 * deflates everything into the sink and reports a byte count to the network layer's monitor. Most
 * other overrides forward app identity values from the config builder.
 */
package alex.upload;

import alex.config.KeyConfig;
import alex.protocol.AlexMessage;
import alex.protocol.EncryptionInfo;
import alex.protocol.ExtendedInfo;
import alex.protocol.HeaderInfo;
import alex.protocol.HostMessage;
import alex.protocol.ModuleEntry;
import alex.protocol.NetworkMessage;
import alex.protocol.SystemMessage;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.google.flatbuffers.FlatBufferBuilder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Request;

import okio.BufferedSink;

import org.zenlatec.analytics.IAlexConfigBuilder;
import org.zenlatec.analytics.biz.ServerUrlConfig;
import org.zenlatec.analytics.utils.SignatureUtils;
import org.obvabex.common.utils.CipherUtil;
import org.obvabex.common.utils.PackageInfoUtil;
import org.galsatia.IZeusNetworkMonitor;
import org.galsatia.ZeusFieldFlags;
import org.galsatia.ZeusNetworkLayer;
import org.galsatia.exception.ZeusRequestBuildFailException;
import org.galsatia.model.XalRequest;
import org.galsatia.model.ZeusBaseInfo;
import org.galsatia.model.ZeusKeyInfo;
import org.galsatia.utils.ZeusBaseInfoUtil;
import org.galsatia.utils.ZeusUtils;

public class UploadRequest extends XalRequest {

	/**
	 * Filled by buildHeaderBody and read by buildInfoBody; it is null until the first body is
	 * built.
	 */
	public ZeusBaseInfo baseInfo;
	public UploadData uploadData;
	public IAlexConfigBuilder configBuilder;
	/**
	 * Set through setNetworkLayer and used only in writeTo to find a monitor; the report is
	 * skipped while it is null.
	 */
	public ZeusNetworkLayer networkLayer2;
	/**
	 * A value of 1 selects the secondary or advertisement server in getServerUrl; 0 and any other
	 * value select the primary one.
	 */
	public int serverType;
	/**
	 * Copied from UploadData at construction, so later changes to the data's type are not seen.
	 */
	public int transferType = 0;
	/**
	 * Shared by all requests to draw a fresh IV for each body.
	 */
	public static SecureRandom random =

	new SecureRandom();

	public UploadRequest(Context context, IAlexConfigBuilder configBuilder,
			UploadData uploadData) {
		this(context, configBuilder, uploadData, 0);
	}

	public UploadRequest(Context context, IAlexConfigBuilder configBuilder,
			UploadData uploadData, int serverType) {
		super(context);
		this.uploadData = uploadData;
		this.configBuilder = configBuilder;
		transferType = uploadData.getTransferType();

		this.serverType = serverType;
	}

	@Override
	public List<String> getTags(Context context) {
		return configBuilder.getTags();
	}

	@Override
	public byte[] getSignatureHash() {
		return SignatureUtils.getSignatureHash(getContext());
	}

	@Override
	public String getChannelId(Context context) {
		return configBuilder.getChannel();
	}

	@Override
	public String getClientId(Context context) {
		return configBuilder.getClientID();
	}

	@Override
	public String getOldClientId() {
		return configBuilder.getOldClientID();
	}

	@Override
	public boolean isPad() {
		return configBuilder.isPad();
	}

	@Override
	public String getFakeIp() {
		return configBuilder.getFakeIp();
	}

	@Override
	public String getAppVersionName() {
		return configBuilder.getVersionName();
	}

	/**
	 * Copies the finished buffer out of the builder, from position for offset() bytes; e.g.
	 * position 980 and offset 44 in a 1024-byte array copies bytes 980 to 1023.
	 */
	public static byte[] toBytes(FlatBufferBuilder builder) {
		ByteBuffer bb = builder.dataBuffer();
		byte[] buffer = bb.array();
		int offset = bb.position();
		int length = builder.offset();

		byte[] data = new byte[length];
		System.arraycopy(buffer, offset, data, 0, length);
		return data;
	}

	@Override
	public byte[] buildBodyContent() throws ZeusRequestBuildFailException {
		// The payload is written by writeTo instead, so this body stays empty.
		return new byte[0];
	}

	@Override
	public String getServerUrl() {
		String url;
		// With a valid package signature the host comes from ServerUrlConfig; otherwise it comes
		// from the config builder's URLs.
		if (ServerUrlConfig.isPackageSignatureValid(getContext())) {
			if (serverType == 0) {
				url = ServerUrlConfig.getHostPrimary();
			} else if (serverType == 1) {
				url = ServerUrlConfig.getHostSecondary();
			} else {
				url = ServerUrlConfig.getHostPrimary();
			}
		} else {
			if (serverType == 0) {
				url = configBuilder.getServerUrl();
			} else if (serverType == 1) {
				url = configBuilder.getAdvertisementServerUrl();
			} else {
				url = configBuilder.getServerUrl();
			}
		}
		return url;
	}

	@Override
	public void setNetworkLayer(ZeusNetworkLayer networkLayer) {
		networkLayer2 = networkLayer;
	}

	@Override
	public String getToken(Context context) {
		return "";
	}

	@Override
	public String getAppLang() {
		return null;

	}

	@Override
	public String getModuleName() {
		return "alexAnalytics";
	}

	@Override
	public void configRequest(Request.Builder builder) {
		builder.header("Content-Encoding", "gzip");
	}

	private static final byte KEY = 127;

	private static final byte VERSION = 8;

	private static final byte MODE_RELEASE = 1;

	@Override
	public byte getXORKey() {
		return KEY;
	}

	@Override
	public byte getProtocolVersion() {
		return VERSION;
	}

	@Override
	public ZeusFieldFlags createFieldFlag() {
		return ZeusFieldFlags.createDefaultFlags().addField(13312);
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		// Passing true for nowrap gives raw deflate output with no zlib header or checksum; end()
		// in finally frees the deflater's native memory even when writing fails.
		Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION, true);
		try {
		DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(
				sink.outputStream(), deflater);
		DataOutputStream outputStream = new DataOutputStream(
				deflaterOutputStream);
		// The body is built first so that its length and CRC can lead the header.
		byte[] alexBytes = compressAndEncryptBody();
		if (alexBytes != null) {
			String url = getServerUrl();

			CRC32 crc = new CRC32();
			crc.update(alexBytes);

			// The 32-bit CRC is stored in a signed int, so values above 2^31-1 appear negative but
			// keep their bits.
			int body_CRC = (int) crc.getValue();
			// The header is a version byte, a zero byte, then big-endian ints for body length,
			// body CRC, the CRC32 of the package name bytes, and the app version code.
			outputStream.writeByte(VERSION);
			outputStream.writeByte(0);
			outputStream.writeInt(alexBytes.length);
			outputStream.writeInt(body_CRC);
			crc.reset();
			crc.update(getContext().getPackageName().getBytes());

			outputStream.writeInt((int) crc.getValue());

			int versionCode = PackageInfoUtil.getSelfVersionCode(getContext());
			int restEncodeVersion = versionCode;
			outputStream.writeInt(restEncodeVersion);

			// Next come the transfer-type byte, the token written as one byte per char with no
			// length prefix, and the request count, all followed by the body.
			outputStream.writeByte(transferType);
			String tokenID = uploadData.getTokenID();
			if (tokenID == null) {
				tokenID = "";
			}
			outputStream.writeBytes(tokenID);
			outputStream.writeInt(uploadData.getRequestCount());

			outputStream.write(alexBytes);
			outputStream.flush();
			// finish pushes the remaining compressed data into the sink without closing it, so the
			// sink can still be measured and flushed.
			deflaterOutputStream.finish();

			// The monitor receives the number of bytes held in the sink's buffer after deflating.
			long size = sink.buffer().size();
			if (networkLayer2 != null) {
				IZeusNetworkMonitor monitor = networkLayer2.getMonitor();
				if (monitor != null) {
					monitor.onRequest(url, size);
				}
			}
			sink.flush();
			return;
		}
		} finally {
			deflater.end();
		}
	}

	/**
	 * Lays out the body as a length-prefixed AlexMessage, a length-prefixed header info, a
	 * length-prefixed info body (or a zero length when extended info is off), and then each
	 * module's bytes concatenated in list order.
	 */
	private byte[] compressAndEncryptBody() {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream outputStream = new DataOutputStream(
				byteArrayOutputStream);

		// One AES key and IV serve the whole request; if cipher setup throws, every module that
		// asks for encryption ends up empty and flagged as unencrypted.
		byte[] aesKey = CipherUtil.AES.generateKey();
		Cipher cipher = null;
		byte[] iv = null;
		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			iv = new byte[cipher.getBlockSize()];
			random.nextBytes(iv);
			IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
			SecretKeySpec keySpec = new SecretKeySpec(aesKey, "AES");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec);
		} catch (Exception e) {
		}

		FlatBufferBuilder builder = new FlatBufferBuilder();
		List<ModuleBuilder> list = uploadData.getModuleBuilderList();
		int size = list.size();
		byte[][] bs_bodys = new byte[size][];
		int[] moduleList = new int[size];
		int offset = 0;
		int index = 0;

		for (ModuleBuilder moduleBuilder : list) {
			String moduleName = moduleBuilder.getModuleName();
			byte[] contentBytes = moduleBuilder.build();
			// A null build and an empty build both become an empty array, so the module still gets
			// an entry, with length 0.
			if (contentBytes == null
					|| (contentBytes != null && contentBytes.length == 0)) {
				contentBytes = new byte[0];
			}
			boolean enableEncrypt = moduleBuilder.enableEncrypt();
			if (enableEncrypt) {
				if (cipher != null) {
					try {
						// doFinal resets the cipher to its initialized state, so every module uses
						// the same key and IV; PKCS5 padding turns a 10-byte module into 16 bytes.
						contentBytes = cipher.doFinal(contentBytes);
					} catch (Exception e) {
						contentBytes = new byte[0];
						enableEncrypt = false;
					}
				} else {
					contentBytes = new byte[0];
					enableEncrypt = false;
				}
			}
			int module = ModuleEntry.createModuleEntry(builder,
					ZeusUtils.createString(builder, moduleName), offset,
					contentBytes.length, enableEncrypt);
			// Offsets are relative to the start of the concatenated module bodies; modules of 10
			// and 20 bytes get offsets 0 and 10, and the running total ends at 30.
			offset += contentBytes.length;
			moduleList[index] = module;
			bs_bodys[index] = contentBytes;
			index++;
		}
		// A public key found under "alex_public_key" replaces the default key, and its version is
		// written into EncryptionInfo alongside the encrypted AES key.
		ZeusKeyInfo zeusKeyInfo = KeyConfig.DEFAULT_PUBLIC_KEY;
		ZeusKeyInfo publicKeyInfo = ZeusUtils.readPublicKey(getContext(),
				"alex_public_key", zeusKeyInfo.version);
		if (publicKeyInfo != null) {
			zeusKeyInfo = publicKeyInfo;
		}

		byte[] es = CipherUtil.RSA.encryptByPublicKey(zeusKeyInfo.key, aesKey);

		// The RSA-encrypted AES key and the IV are both Base64 with no padding and no line breaks.
		String AES = Base64.encodeToString(es, Base64.NO_PADDING
				| Base64.NO_WRAP);
		String IV = Base64.encodeToString(iv, Base64.NO_PADDING
				| Base64.NO_WRAP);
		int rsa = EncryptionInfo.createEncryptionInfo(builder,
				MODE_RELEASE, MODE_RELEASE,
				ZeusUtils.createString(builder, AES), zeusKeyInfo.version,
				ZeusUtils.createString(builder, IV));
		int alexMsg = AlexMessage.createAlexMessage(builder, rsa,
				AlexMessage.createModulesVector(builder, moduleList));

		builder.finish(alexMsg);
		byte[] headerBody = toBytes(builder);
		try {
			outputStream.writeInt(headerBody.length);
			outputStream.write(headerBody);

			// buildHeaderBody fills baseInfo, which buildInfoBody reads, so this call must come
			// first.
			byte[] buildHeaderBody = buildHeaderBody();

			outputStream.writeInt(buildHeaderBody.length);
			outputStream.write(buildHeaderBody);
			// The extended info section is written only when the data asks for it; otherwise a
			// zero length keeps the layout fixed.
			if (uploadData.uploadExtendedBasicInfo()) {
				byte[] infoBody = buildInfoBody(cipher);
				outputStream.writeInt(infoBody.length);
				outputStream.write(infoBody);
			} else {
				outputStream.writeInt(0);
			}

			for (byte[] bs : bs_bodys) {
				outputStream.write(bs);
			}
			return byteArrayOutputStream.toByteArray();
		} catch (IOException e) {
		}

		return new byte[0];
	}

	/**
	 * Builds ExtendedInfo from the system, host and network details in baseInfo, plus a Base64
	 * field holding ZeusUtils.createEncryptContent encrypted with the same cipher as the modules;
	 * any exception there, including one from a cipher that could not be set up, yields an empty
	 * array.
	 */
	private byte[] buildInfoBody(Cipher cipher) {
		FlatBufferBuilder builder = new FlatBufferBuilder();
		ZeusBaseInfo.SystemInfo systemInfo = baseInfo.systemInfo;
		int system_ifo = SystemMessage
				.createSystemMessage(builder, ZeusUtils.createString(builder,
						systemInfo.advertisingId),
						systemInfo.isLimitAdTracking, systemInfo.charging,
						systemInfo.batteryLevel,
						ZeusUtils.createString(builder, systemInfo.simCountry),
						ZeusUtils.createString(builder, systemInfo.locale),
						ZeusUtils.createString(builder, systemInfo.ip),
						System.currentTimeMillis(), systemInfo.localZone,
						systemInfo.memoryFree, systemInfo.storageFree,
						ZeusUtils.createString(builder, Build.VERSION.RELEASE),
						systemInfo.installNonMarketApps,
						systemInfo.isRoaming, 0L, 0L, 0);

		ZeusBaseInfo.HostInfo hostInfo = baseInfo.hostInfo;
		List<String> tags = hostInfo.tags;
		int stringArray = 0;
		// With null tags the offset stays 0, which leaves the tags field unset in HostMessage.
		if (tags != null) {
			int len = tags.size();

			int[] module = new int[len];
			for (int i = 0; i < len; i++) {
				module[i] = ZeusUtils.createString(builder,
						tags.get(i));
			}
			stringArray = HostMessage.createTagsVector(builder, module);
		}
		int host_ifo = HostMessage.createHostMessage(builder,
				ZeusUtils.createString(builder, "alexAnalytics"),
				ZeusUtils.createString(builder, hostInfo.signHash),
				ZeusUtils.createString(builder, hostInfo.installerSource),
				hostInfo.installTime, hostInfo.updateTime, hostInfo.isSystem,
				stringArray, ZeusUtils.createString(builder, hostInfo.token),
				ZeusUtils.createString(builder, hostInfo.appID));

		ZeusBaseInfo.NetworkInfo networkInfo = baseInfo.networkInfo;
		int networkOffset = NetworkMessage.createNetworkMessage(
				builder, 0,
				networkInfo.isVpn, networkInfo.isProxy, 0,
				networkInfo.networkType);
		byte[] createEncryptContent = ZeusUtils.createEncryptContent(this);
		try {
			byte[] encrypt = cipher.doFinal(createEncryptContent);
			String encrypted = Base64.encodeToString(encrypt, Base64.NO_PADDING
					| Base64.NO_WRAP);
			int attar = ExtendedInfo.createExtendedInfo(builder, system_ifo, host_ifo, networkOffset,
					ZeusUtils.createString(builder, encrypted));
			builder.finish(attar);
			return toBytes(builder);
		} catch (Exception e) {
		}
		return new byte[0];
	}

	/**
	 * Collects fresh base info for this request into baseInfo, then packs the SDK level, package,
	 * version, channel and device and client identifiers into a HeaderInfo buffer.
	 */
	private byte[] buildHeaderBody() {
		baseInfo = ZeusBaseInfoUtil.createZeusBaseInfo(getContext(), this);
		FlatBufferBuilder builder = new FlatBufferBuilder();
		ZeusBaseInfo.HostInfo hostInfo = baseInfo.hostInfo;
		ZeusBaseInfo.SystemInfo systemInfo = baseInfo.systemInfo;
		int finish = HeaderInfo.createHeaderInfo(builder,
				Build.VERSION.SDK_INT,
				ZeusUtils.createString(builder, getContext()
						.getPackageName()),
				ZeusUtils.createString(builder, hostInfo.versionName),
				hostInfo.versionCode,
				ZeusUtils.createString(builder, hostInfo.channelId),
				ZeusUtils.createString(builder, systemInfo.androidId),
				ZeusUtils.createString(builder, hostInfo.clientId),
				ZeusUtils.createString(builder, hostInfo.ocid));

		builder.finish(finish);
		byte[] byteSequence = toBytes(builder);
		return byteSequence;
	}
}
