/*
 * Reads and writes a FlatBuffers table of fifteen fields: ten strings, a vector of strings, an
 * int, two longs and a short. Strings and the string vector are built first, the vector through
 * createTagsVector from offsets such as FlatBufferHelper returns. The table is then filled with
 * createHostInfo, or with startHostInfo, the add methods and endHostInfo, and closed with
 * finishHostInfoBuffer. Readers use getRootAsHostInfo, and every accessor returns its default when
 * the field's vtable entry is 0.
 */
package org.galsatia.fb.protocol.baseinfo;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** FlatBuffers table HostInfo: fields in slot order clientId:string, channelId:string, module:string, packageName:string, versionCode:int, versionName:string, signHash:string, installerSource:string, installTime:long, updateTime:long, isSystem:short, tags:[string], token:string, appId:string, ocid:string. */
public final class HostInfo extends Table {
  public static HostInfo getRootAsHostInfo(ByteBuffer _bb) { return getRootAsHostInfo(_bb, new HostInfo()); }
  public static HostInfo getRootAsHostInfo(ByteBuffer _bb, HostInfo obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public HostInfo __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public String clientId() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public String channelId() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  public String module() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  public String packageName() { int o = __offset(10); return o != 0 ? __string(o + bb_pos) : null; }
  public int versionCode() { int o = __offset(12); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public String versionName() { int o = __offset(14); return o != 0 ? __string(o + bb_pos) : null; }
  public String signHash() { int o = __offset(16); return o != 0 ? __string(o + bb_pos) : null; }
  public String installerSource() { int o = __offset(18); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Slot 8 maps to vtable entry 4 + 2 * 8 = 20, and the 8-byte value is read where the field sits
   * inside the table.
   */
  public long installTime() { int o = __offset(20); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public long updateTime() { int o = __offset(22); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  /**
   * Stored as a short, not a bool, so any short value can come back; an unset field reads as 0,
   * the same as a stored 0.
   */
  public short isSystem() { int o = __offset(24); return o != 0 ? bb.getShort(o + bb_pos) : 0; }
  /**
   * Number of entries in the string vector, 0 when no vector was written.
   */
  public int tagsLength() { int o = __offset(26); return o != 0 ? __vector_len(o) : 0; }
  /**
   * Each vector entry is a 4-byte relative offset to a string, so entry j sits j * 4 bytes past
   * the vector start and is followed to its string; keep j below tagsLength().
   */
  public String tags(int j) { int o = __offset(26); return o != 0 ? __string(__vector(o) + j * 4) : null; }
  public String token() { int o = __offset(28); return o != 0 ? __string(o + bb_pos) : null; }
  public String appId() { int o = __offset(30); return o != 0 ? __string(o + bb_pos) : null; }
  public String ocid() { int o = __offset(32); return o != 0 ? __string(o + bb_pos) : null; }

  public static int createHostInfo(FlatBufferBuilder builder,
      int clientIdOffset,
      int channelIdOffset,
      int moduleOffset,
      int packageNameOffset,
      int versionCode,
      int versionNameOffset,
      int signHashOffset,
      int installerSourceOffset,
      long installTime,
      long updateTime,
      short isSystem,
      int tagsOffset,
      int tokenOffset,
      int appIdOffset,
      int ocidOffset) {
    // The two longs go in first, then the 4-byte offsets and the int, then the short, so larger
    // fields stay aligned with little padding; the slot numbers in the add methods decide what
    // readers see.
    builder.startObject(15);
    HostInfo.addInstallTime(builder, installTime);
    HostInfo.addUpdateTime(builder, updateTime);
    HostInfo.addClientId(builder, clientIdOffset);
    HostInfo.addChannelId(builder, channelIdOffset);
    HostInfo.addModule(builder, moduleOffset);
    HostInfo.addPackageName(builder, packageNameOffset);
    HostInfo.addVersionCode(builder, versionCode);
    HostInfo.addVersionName(builder, versionNameOffset);
    HostInfo.addSignHash(builder, signHashOffset);
    HostInfo.addInstallerSource(builder, installerSourceOffset);
    HostInfo.addTags(builder, tagsOffset);
    HostInfo.addToken(builder, tokenOffset);
    HostInfo.addAppId(builder, appIdOffset);
    HostInfo.addOcid(builder, ocidOffset);
    HostInfo.addIsSystem(builder, isSystem);
    return HostInfo.endHostInfo(builder);
  }

  public static void startHostInfo(FlatBufferBuilder builder) { builder.startObject(15); }
  public static void addClientId(FlatBufferBuilder builder, int clientIdOffset) { builder.addOffset(0, clientIdOffset, 0); }
  public static void addChannelId(FlatBufferBuilder builder, int channelIdOffset) { builder.addOffset(1, channelIdOffset, 0); }
  public static void addModule(FlatBufferBuilder builder, int moduleOffset) { builder.addOffset(2, moduleOffset, 0); }
  public static void addPackageName(FlatBufferBuilder builder, int packageNameOffset) { builder.addOffset(3, packageNameOffset, 0); }
  public static void addVersionCode(FlatBufferBuilder builder, int versionCode) { builder.addInt(4, versionCode, 0); }
  public static void addVersionName(FlatBufferBuilder builder, int versionNameOffset) { builder.addOffset(5, versionNameOffset, 0); }
  public static void addSignHash(FlatBufferBuilder builder, int signHashOffset) { builder.addOffset(6, signHashOffset, 0); }
  public static void addInstallerSource(FlatBufferBuilder builder, int installerSourceOffset) { builder.addOffset(7, installerSourceOffset, 0); }
  public static void addInstallTime(FlatBufferBuilder builder, long installTime) { builder.addLong(8, installTime, 0L); }
  public static void addUpdateTime(FlatBufferBuilder builder, long updateTime) { builder.addLong(9, updateTime, 0L); }
  public static void addIsSystem(FlatBufferBuilder builder, short isSystem) { builder.addShort(10, isSystem, 0); }
  public static void addTags(FlatBufferBuilder builder, int tagsOffset) { builder.addOffset(11, tagsOffset, 0); }
  /**
   * Takes string offsets already made in this builder, e.g. by FlatBufferHelper, and writes them
   * back to front so data[0] becomes tags(0); an empty array writes an empty vector, and
   * tagsLength() then returns 0.
   */
  public static int createTagsVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void addToken(FlatBufferBuilder builder, int tokenOffset) { builder.addOffset(12, tokenOffset, 0); }
  public static void addAppId(FlatBufferBuilder builder, int appIdOffset) { builder.addOffset(13, appIdOffset, 0); }
  public static void addOcid(FlatBufferBuilder builder, int ocidOffset) { builder.addOffset(14, ocidOffset, 0); }
  public static int endHostInfo(FlatBufferBuilder builder) { return builder.endObject(); }
  /**
   * Writes the root offset so that the builder's finished bytes can be passed to
   * getRootAsHostInfo; call it after endHostInfo.
   */
  public static void finishHostInfoBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
}
