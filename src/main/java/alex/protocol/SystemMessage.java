/*
 * Serialises the device and system part of the extended info as a seventeen-field FlatBuffers
 * table. The string offsets for advertising id, SIM country, locale, IP and OS version must
 * already exist in the builder.
 */
package alex.protocol;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * Device and system fields of the extended basic info.
 */
public final class SystemMessage extends Table {
  public static int createSystemMessage(FlatBufferBuilder builder,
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
      int osVersionOffset,
      boolean installNonMarketApps,
      boolean isRoaming,
      long lastConnectTime,
      long lastResponseTime,
      int lastTransferRate) {
    // Fields are added by size: longs 15, 14 and 7 first, then the 4-byte ints and offsets, then
    // short 8, then the one-byte booleans and bytes. This keeps each one aligned with little
    // padding. Every value equal to its default (0, 0L, false or offset 0) is skipped, so a reader
    // cannot tell a stored zero from an absent field.
    builder.startObject(17);
    builder.addLong(15, lastResponseTime, 0L);
    builder.addLong(14, lastConnectTime, 0L);
    builder.addLong(7, clientTime, 0L);
    builder.addInt(16, lastTransferRate, 0);
    builder.addOffset(11, osVersionOffset, 0);
    builder.addInt(10, storageFree, 0);
    builder.addInt(9, memoryFree, 0);
    builder.addOffset(6, ipOffset, 0);
    builder.addOffset(5, localeOffset, 0);
    builder.addOffset(4, simCountryOffset, 0);
    builder.addOffset(0, advertisingIdOffset, 0);
    builder.addShort(8, localZone, 0);
    builder.addBoolean(13, isRoaming, false);
    builder.addBoolean(12, installNonMarketApps, false);
    builder.addByte(3, batteryLevel, 0);
    builder.addByte(2, charging, 0);
    builder.addBoolean(1, isLimitAdTracking, false);
    return builder.endObject();
  }
}
