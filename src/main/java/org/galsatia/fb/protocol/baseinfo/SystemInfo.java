/*
 * Reads and writes one FlatBuffers table of device and system fields: identifiers, battery, SIM
 * and locale, IP, memory and storage, connection timings and version strings. On the read side,
 * getRootAsSystemInfo finds the root table and each accessor looks up its vtable slot through
 * __offset, returning null, false or 0 when the field was never written. On the write side,
 * callers use startSystemInfo, then add* calls, then endSystemInfo, or createSystemInfo, which
 * does all three. Any string offsets passed in must already be built, because the builder cannot
 * start another object while this table is open.
 */
package org.galsatia.fb.protocol.baseinfo;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class SystemInfo extends Table {
  public static SystemInfo getRootAsSystemInfo(ByteBuffer _bb) { return getRootAsSystemInfo(_bb, new SystemInfo()); }
  /**
   * Switches the caller's buffer to little-endian order. It then reads the root offset stored at
   * the current position and adds that position to it; for example, position 0 holding 12 places
   * the table at byte 12.
   */
  public static SystemInfo getRootAsSystemInfo(ByteBuffer _bb, SystemInfo obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  /**
   * Rebinding position and buffer lets one instance be reused across tables without allocating.
   */
  public SystemInfo __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  /**
   * The vtable offset is 4 + 2 × slot, so offset 4 is slot 0 in addAndroidId and offset 46 is slot
   * 21. __string follows the stored reference to the UTF-8 bytes and decodes them.
   */
  public String androidId() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Gives the raw UTF-8 bytes (element size 1) without decoding. Every string field below has the
   * same pair of accessors.
   */
  public ByteBuffer androidIdAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }
  public String advertisingId() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer advertisingIdAsByteBuffer() { return __vector_as_bytebuffer(6, 1); }
  /**
   * The boolean is stored as one byte, and any nonzero value reads as true.
   */
  public boolean isLimitAdTracking() { int o = __offset(8); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  /**
   * Charging and battery level are signed Java bytes, so a stored value above 127 reads back as a
   * negative number.
   */
  public byte charging() { int o = __offset(10); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public byte batteryLevel() { int o = __offset(12); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public String simCountry() { int o = __offset(14); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer simCountryAsByteBuffer() { return __vector_as_bytebuffer(14, 1); }
  public String locale() { int o = __offset(16); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer localeAsByteBuffer() { return __vector_as_bytebuffer(16, 1); }
  public String ip() { int o = __offset(18); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer ipAsByteBuffer() { return __vector_as_bytebuffer(18, 1); }
  /**
   * An 8-byte long at slot 8, read at vtable offset 20.
   */
  public long clientTime() { int o = __offset(20); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public short localZone() { int o = __offset(22); return o != 0 ? bb.getShort(o + bb_pos) : 0; }
  public int memoryFree() { int o = __offset(24); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int storageFree() { int o = __offset(26); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int sdkLevel() { int o = __offset(28); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public String osVersion() { int o = __offset(30); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer osVersionAsByteBuffer() { return __vector_as_bytebuffer(30, 1); }
  public boolean installNonMarketApps() { int o = __offset(32); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  public boolean isRoaming() { int o = __offset(34); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  /**
   * Reads 0 when absent. FundamentalRequest always writes -1 here, so a 0 means the field was left
   * out.
   */
  public long lastConnectTime() { int o = __offset(36); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public long lastResponseTime() { int o = __offset(38); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public int lastTransferRate() { int o = __offset(40); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public long elapsedTime() { int o = __offset(42); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public String gpVersion() { int o = __offset(44); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer gpVersionAsByteBuffer() { return __vector_as_bytebuffer(44, 1); }
  public String gmsVersion() { int o = __offset(46); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer gmsVersionAsByteBuffer() { return __vector_as_bytebuffer(46, 1); }

  /**
   * The offset arguments must come from strings already created in this builder. A 0 leaves that
   * field absent.
   */
  public static int createSystemInfo(FlatBufferBuilder builder,
      int androidIdOffset,
      int advertisingIdOffset,
      boolean isLimitAdTracking,
      byte charging,
      byte batteryLevel,
      int simCountryOffset,
      int localeOffset,
      int ipOffset,
      long clientTime,
      short localZone,
      int memoryFree,
      int storageFree,
      int sdkLevel,
      int osVersionOffset,
      boolean installNonMarketApps,
      boolean isRoaming,
      long lastConnectTime,
      long lastResponseTime,
      int lastTransferRate,
      long elapsedTime,
      int gpVersionOffset,
      int gmsVersionOffset) {
    // 22 slots, numbered 0 to 21 to match the add* methods.
    builder.startObject(22);
    // Fields go in from widest to narrowest: 8-byte longs, then 4-byte ints and offsets, then the
    // short, then the bytes and booleans. This keeps alignment padding small. Order does not
    // change which slot a value lands in.
    SystemInfo.addElapsedTime(builder, elapsedTime);
    SystemInfo.addLastResponseTime(builder, lastResponseTime);
    SystemInfo.addLastConnectTime(builder, lastConnectTime);
    SystemInfo.addClientTime(builder, clientTime);
    SystemInfo.addGmsVersion(builder, gmsVersionOffset);
    SystemInfo.addGpVersion(builder, gpVersionOffset);
    SystemInfo.addLastTransferRate(builder, lastTransferRate);
    SystemInfo.addOsVersion(builder, osVersionOffset);
    SystemInfo.addSdkLevel(builder, sdkLevel);
    SystemInfo.addStorageFree(builder, storageFree);
    SystemInfo.addMemoryFree(builder, memoryFree);
    SystemInfo.addIp(builder, ipOffset);
    SystemInfo.addLocale(builder, localeOffset);
    SystemInfo.addSimCountry(builder, simCountryOffset);
    SystemInfo.addAdvertisingId(builder, advertisingIdOffset);
    SystemInfo.addAndroidId(builder, androidIdOffset);
    SystemInfo.addLocalZone(builder, localZone);
    SystemInfo.addIsRoaming(builder, isRoaming);
    SystemInfo.addInstallNonMarketApps(builder, installNonMarketApps);
    SystemInfo.addBatteryLevel(builder, batteryLevel);
    SystemInfo.addCharging(builder, charging);
    SystemInfo.addIsLimitAdTracking(builder, isLimitAdTracking);
    return SystemInfo.endSystemInfo(builder);
  }

  public static void startSystemInfo(FlatBufferBuilder builder) { builder.startObject(22); }
  /**
   * The third argument is the default. The builder skips a value equal to it unless forced, so an
   * offset of 0 leaves the field absent.
   */
  public static void addAndroidId(FlatBufferBuilder builder, int androidIdOffset) { builder.addOffset(0, androidIdOffset, 0); }
  public static void addAdvertisingId(FlatBufferBuilder builder, int advertisingIdOffset) { builder.addOffset(1, advertisingIdOffset, 0); }
  /**
   * A false value equals the default and is not stored. The reader still returns false, so the
   * result is the same.
   */
  public static void addIsLimitAdTracking(FlatBufferBuilder builder, boolean isLimitAdTracking) { builder.addBoolean(2, isLimitAdTracking, false); }
  public static void addCharging(FlatBufferBuilder builder, byte charging) { builder.addByte(3, charging, 0); }
  public static void addBatteryLevel(FlatBufferBuilder builder, byte batteryLevel) { builder.addByte(4, batteryLevel, 0); }
  public static void addSimCountry(FlatBufferBuilder builder, int simCountryOffset) { builder.addOffset(5, simCountryOffset, 0); }
  public static void addLocale(FlatBufferBuilder builder, int localeOffset) { builder.addOffset(6, localeOffset, 0); }
  public static void addIp(FlatBufferBuilder builder, int ipOffset) { builder.addOffset(7, ipOffset, 0); }
  /**
   * A clientTime of 0 is skipped the same way and reads back as 0L.
   */
  public static void addClientTime(FlatBufferBuilder builder, long clientTime) { builder.addLong(8, clientTime, 0L); }
  public static void addLocalZone(FlatBufferBuilder builder, short localZone) { builder.addShort(9, localZone, 0); }
  public static void addMemoryFree(FlatBufferBuilder builder, int memoryFree) { builder.addInt(10, memoryFree, 0); }
  public static void addStorageFree(FlatBufferBuilder builder, int storageFree) { builder.addInt(11, storageFree, 0); }
  public static void addSdkLevel(FlatBufferBuilder builder, int sdkLevel) { builder.addInt(12, sdkLevel, 0); }
  public static void addOsVersion(FlatBufferBuilder builder, int osVersionOffset) { builder.addOffset(13, osVersionOffset, 0); }
  public static void addInstallNonMarketApps(FlatBufferBuilder builder, boolean installNonMarketApps) { builder.addBoolean(14, installNonMarketApps, false); }
  public static void addIsRoaming(FlatBufferBuilder builder, boolean isRoaming) { builder.addBoolean(15, isRoaming, false); }
  public static void addLastConnectTime(FlatBufferBuilder builder, long lastConnectTime) { builder.addLong(16, lastConnectTime, 0L); }
  public static void addLastResponseTime(FlatBufferBuilder builder, long lastResponseTime) { builder.addLong(17, lastResponseTime, 0L); }
  public static void addLastTransferRate(FlatBufferBuilder builder, int lastTransferRate) { builder.addInt(18, lastTransferRate, 0); }
  public static void addElapsedTime(FlatBufferBuilder builder, long elapsedTime) { builder.addLong(19, elapsedTime, 0L); }
  public static void addGpVersion(FlatBufferBuilder builder, int gpVersionOffset) { builder.addOffset(20, gpVersionOffset, 0); }
  public static void addGmsVersion(FlatBufferBuilder builder, int gmsVersionOffset) { builder.addOffset(21, gmsVersionOffset, 0); }
  /**
   * Closes the table and writes its vtable. The returned offset is what a parent table, such as
   * BaseInfo, stores to reference it.
   */
  public static int endSystemInfo(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
