package org.teltabex.xrg.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class EventTable extends Table {

  /**
   * Every offset argument must be built before startObject. Any 0 value (offset or scalar) or
   * false flag equals its default and is left out of the buffer.
   */
  public static int createEventTable(FlatBufferBuilder builder, int BSSID, int SSID, long timestamp, short frequency, int capabilities, int vendorID, int testSignal, int signalLevel, int state, long timeTotal, long timeSpent, int SD_CARD, int ipType, int name, int topLabel, int allLabels, int tags, int electronicFence, long sceneTop, int scenes, short engine, int procName, int packageName, int os, boolean dbState, boolean btmState, boolean btmHfs, boolean btmSjf, boolean btmPm, boolean btmOm, int btmType, int uid, int startsSinceBoot, int pid, int runningAppProcesses, int sampleReports, int accountIdLowBits, long featureVersion, long msSinceBoot, int maxRssi, int mid, short battPct, int flags, int regSeq, short battTemp, int fenceName) {
    builder.startObject(46);
    // Fields are added widest first (8-byte longs, then 4-byte ints and offsets, then shorts, then
    // booleans) to keep alignment padding small. The slot number, not the call order, fixes where
    // a reader finds each field.
    EventTable.addMsSinceBoot(builder, msSinceBoot);
    EventTable.addFeatureVersion(builder, featureVersion);
    EventTable.addSceneTop(builder, sceneTop);
    EventTable.addTimeSpent(builder, timeSpent);
    EventTable.addTimeTotal(builder, timeTotal);
    EventTable.addTimestamp(builder, timestamp);
    EventTable.addFenceName(builder, fenceName);
    EventTable.addRegSeq(builder, regSeq);
    EventTable.addFlags(builder, flags);
    EventTable.addMid(builder, mid);
    EventTable.addMaxRssi(builder, maxRssi);
    EventTable.addAccountIdLowBits(builder, accountIdLowBits);
    EventTable.addSampleReports(builder, sampleReports);
    EventTable.addRunningAppProcesses(builder, runningAppProcesses);
    EventTable.addPid(builder, pid);
    EventTable.addStartsSinceBoot(builder, startsSinceBoot);
    EventTable.addUid(builder, uid);
    EventTable.addBtmType(builder, btmType);
    EventTable.addOs(builder, os);
    EventTable.addPackageName(builder, packageName);
    EventTable.addProcName(builder, procName);
    EventTable.addScenes(builder, scenes);
    EventTable.addElectronicFence(builder, electronicFence);
    EventTable.addLabels(builder, tags);
    EventTable.addAllLabels(builder, allLabels);
    EventTable.addTopLabel(builder, topLabel);
    EventTable.addName(builder, name);
    EventTable.addIpType(builder, ipType);
    EventTable.addSDCard(builder, SD_CARD);
    EventTable.addState(builder, state);
    EventTable.addSignalLevel(builder, signalLevel);
    EventTable.addTestSignal(builder, testSignal);
    EventTable.addVendorID(builder, vendorID);
    EventTable.addCapabilities(builder, capabilities);
    EventTable.addSSID(builder, SSID);
    EventTable.addBSSID(builder, BSSID);
    EventTable.addBattTemp(builder, battTemp);
    EventTable.addBattPct(builder, battPct);
    EventTable.addEngine(builder, engine);
    EventTable.addFrequency(builder, frequency);
    EventTable.addBtmOm(builder, btmOm);
    EventTable.addBtmPm(builder, btmPm);
    EventTable.addBtmSjf(builder, btmSjf);
    EventTable.addBtmHfs(builder, btmHfs);
    EventTable.addBtmState(builder, btmState);
    EventTable.addDbState(builder, dbState);
    return EventTable.endEventTable(builder);
  }
  /**
   * A slot number is the field id, and readers look it up at vtable offset 4 + 2 * id; for
   * example, slot 38 is at 80. Renumbering a slot breaks every existing reader.
   */
  public static void addBSSID(FlatBufferBuilder builder, int BSSIDOffset) { builder.addOffset(0, BSSIDOffset, 0); }
  public static void addSSID(FlatBufferBuilder builder, int SSIDOffset) { builder.addOffset(1, SSIDOffset, 0); }
  public static void addTimestamp(FlatBufferBuilder builder, long timestamp) { builder.addLong(2, timestamp, 0L); }
  public static void addFrequency(FlatBufferBuilder builder, short frequency) { builder.addShort(3, frequency, 0); }
  public static void addCapabilities(FlatBufferBuilder builder, int capabilitiesOffset) { builder.addOffset(4, capabilitiesOffset, 0); }
  public static void addVendorID(FlatBufferBuilder builder, int vendorIDOffset) { builder.addOffset(5, vendorIDOffset, 0); }
  public static void addTestSignal(FlatBufferBuilder builder, int testSignalOffset) { builder.addOffset(6, testSignalOffset, 0); }
  public static void addSignalLevel(FlatBufferBuilder builder, int signalLevel) { builder.addInt(7, signalLevel, 0); }
  public static void addState(FlatBufferBuilder builder, int stateOffset) { builder.addOffset(8, stateOffset, 0); }
  public static void addTimeTotal(FlatBufferBuilder builder, long timeTotal) { builder.addLong(9, timeTotal, 0L); }
  public static void addTimeSpent(FlatBufferBuilder builder, long timeSpent) { builder.addLong(10, timeSpent, 0L); }
  public static void addSDCard(FlatBufferBuilder builder, int SD_CARDOffset) { builder.addOffset(11, SD_CARDOffset, 0); }
  /**
   * Written back to front, so data[0] comes first; the same holds for createIntVector2 and
   * createIntVector3.
   */
  public static int createIntVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void addIpType(FlatBufferBuilder builder, int ipTypeOffset) { builder.addOffset(12, ipTypeOffset, 0); }
  public static void addName(FlatBufferBuilder builder, int nameOffset) { builder.addOffset(13, nameOffset, 0); }
  /**
   * Uses 2-byte elements aligned to 2, unlike the 4-byte offset vectors.
   */
  public static int createShortVector(FlatBufferBuilder builder, short[] data) { builder.startVector(2, data.length, 2); for (int i = data.length - 1; i >= 0; i--) builder.addShort(data[i]); return builder.endVector(); }
  public static void addTopLabel(FlatBufferBuilder builder, int topLabelOffset) { builder.addOffset(14, topLabelOffset, 0); }
  /**
   * Stored inline as an int, not as an offset, like signalLevel and btmType.
   */
  public static void addAllLabels(FlatBufferBuilder builder, int allLabels) { builder.addInt(15, allLabels, 0); }
  public static void addLabels(FlatBufferBuilder builder, int tagsOffset) { builder.addOffset(16, tagsOffset, 0); }
  public static void addElectronicFence(FlatBufferBuilder builder, int electronicFenceOffset) { builder.addOffset(17, electronicFenceOffset, 0); }
  public static void addSceneTop(FlatBufferBuilder builder, long sceneTop) { builder.addLong(18, sceneTop, 0L); }
  public static void addScenes(FlatBufferBuilder builder, int scenesOffset) { builder.addOffset(19, scenesOffset, 0); }
  public static void addEngine(FlatBufferBuilder builder, short engine) { builder.addShort(20, engine, 0); }
  public static void addProcName(FlatBufferBuilder builder, int procNameOffset) { builder.addOffset(21, procNameOffset, 0); }
  public static void addPackageName(FlatBufferBuilder builder, int packageNameOffset) { builder.addOffset(22, packageNameOffset, 0); }
  public static void addOs(FlatBufferBuilder builder, int osOffset) { builder.addOffset(23, osOffset, 0); }
  public static void addDbState(FlatBufferBuilder builder, boolean dbState) { builder.addBoolean(24, dbState, false); }
  public static void addBtmState(FlatBufferBuilder builder, boolean btmState) { builder.addBoolean(25, btmState, false); }
  public static void addBtmHfs(FlatBufferBuilder builder, boolean btmHfs) { builder.addBoolean(26, btmHfs, false); }
  public static void addBtmSjf(FlatBufferBuilder builder, boolean btmSjf) { builder.addBoolean(27, btmSjf, false); }
  public static void addBtmPm(FlatBufferBuilder builder, boolean btmPm) { builder.addBoolean(28, btmPm, false); }
  public static void addBtmOm(FlatBufferBuilder builder, boolean btmOm) { builder.addBoolean(29, btmOm, false); }
  public static void addBtmType(FlatBufferBuilder builder, int btmType) { builder.addInt(30, btmType, 0); }
  public static void addUid(FlatBufferBuilder builder, int uidOffset) { builder.addOffset(31, uidOffset, 0); }
  public static void addStartsSinceBoot(FlatBufferBuilder builder, int startsSinceBootOffset) { builder.addOffset(32, startsSinceBootOffset, 0); }
  public static void addPid(FlatBufferBuilder builder, int pidOffset) { builder.addOffset(33, pidOffset, 0); }
  public static void addRunningAppProcesses(FlatBufferBuilder builder, int runningAppProcessesOffset) { builder.addOffset(34, runningAppProcessesOffset, 0); }
  public static void addSampleReports(FlatBufferBuilder builder, int sampleReportsOffset) { builder.addOffset(35, sampleReportsOffset, 0); }
  public static int createIntVector2(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void addAccountIdLowBits(FlatBufferBuilder builder, int accountIdLowBitsOffset) { builder.addOffset(36, accountIdLowBitsOffset, 0); }
  public static void addFeatureVersion(FlatBufferBuilder builder, long featureVersion) { builder.addLong(37, featureVersion, 0L); }
  public static void addMsSinceBoot(FlatBufferBuilder builder, long msSinceBoot) { builder.addLong(38, msSinceBoot, 0L); }
  public static void addMaxRssi(FlatBufferBuilder builder, int maxRssiOffset) { builder.addOffset(39, maxRssiOffset, 0); }
  public static void addMid(FlatBufferBuilder builder, int midOffset) { builder.addOffset(40, midOffset, 0); }
  public static int createIntVector3(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void addBattPct(FlatBufferBuilder builder, short battPct) { builder.addShort(41, battPct, 0); }
  public static void addFlags(FlatBufferBuilder builder, int flagsOffset) { builder.addOffset(42, flagsOffset, 0); }
  public static void addRegSeq(FlatBufferBuilder builder, int regSeqOffset) { builder.addOffset(43, regSeqOffset, 0); }
  public static void addBattTemp(FlatBufferBuilder builder, short battTemp) { builder.addShort(44, battTemp, 0); }
  public static void addFenceName(FlatBufferBuilder builder, int fenceNameOffset) { builder.addOffset(45, fenceNameOffset, 0); }
  public static int endEventTable(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
};
