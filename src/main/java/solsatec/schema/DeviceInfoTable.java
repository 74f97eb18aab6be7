/*
 * Reads and builds the top-level device FlatBuffers table of 28 slots, into which the CPU, camera,
 * counter record, GL ES, display and property tables are nested. Each accessor finds its slot
 * through the vtable and returns 0 or null when the slot is absent. Every nested table, string and
 * vector has to be built before createDeviceInfo opens this table. createDeviceInfo adds 4-byte
 * fields before byte flags; readers look fields up by slot number, so this order does not change
 * what they read.
 */
package solsatec.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** FlatBuffers table DeviceInfoTable: fields in slot order reserved1:int, reserved2:int, cpu:CpuInfoTable, reserved4:int, reserved5:int, reserved6:int, brand:string, model:string, reserved9:int, reserved10:int, reserved11:int, reserved12:int, reserved13:int, reserved14:int, charging:byte, hasCamera:byte, adbEnabled:byte, devMode:byte, offsets:[CounterRecord], camera:CameraInfoTable, reserved21:int, gles:GlEsInfoTable, display:ScoredEntry, emulator:byte, property:PropertyInfoTable, ids:[int], sdkVersion:string, manufacturer:string. */
public final class DeviceInfoTable extends Table {
  public static DeviceInfoTable getRootAsDeviceInfoTable(ByteBuffer _bb) { return getRootAsDeviceInfoTable(_bb, new DeviceInfoTable()); }
  /**
   * Sets little-endian order and resolves the root table from the relative offset stored at the
   * current position.
   */
  public static DeviceInfoTable getRootAsDeviceInfoTable(ByteBuffer _bb, DeviceInfoTable obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public DeviceInfoTable __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  /**
   * Vtable offsets follow 4 + 2 × slot: slot 0 is 4, slot 13 is 30 and slot 27 is 58.
   */
  public int reserved1() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int reserved2() { int o = __offset(6); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public CpuInfoTable cpu() { return cpu(new CpuInfoTable()); }
  /**
   * __indirect follows the stored relative offset to the nested table. The obj overload reuses a
   * caller's CpuInfoTable, so reading many buffers does not allocate a new object each time.
   */
  public CpuInfoTable cpu(CpuInfoTable obj) { int o = __offset(8); return o != 0 ? obj.__init(__indirect(o + bb_pos), bb) : null; }
  public int reserved4() { int o = __offset(10); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int reserved5() { int o = __offset(12); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int reserved6() { int o = __offset(14); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public String brand() { int o = __offset(16); return o != 0 ? __string(o + bb_pos) : null; }
  public String model() { int o = __offset(18); return o != 0 ? __string(o + bb_pos) : null; }
  public int reserved9() { int o = __offset(20); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int reserved10() { int o = __offset(22); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int reserved11() { int o = __offset(24); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int reserved12() { int o = __offset(26); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int reserved13() { int o = __offset(28); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int reserved14() { int o = __offset(30); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  /**
   * Slots 14–17 are single bytes, read raw; BufferHelper.toFlag writes them as 0 or 1.
   */
  public byte charging() { int o = __offset(32); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public byte hasCamera() { int o = __offset(34); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public byte adbEnabled() { int o = __offset(36); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public byte devMode() { int o = __offset(38); return o != 0 ? bb.get(o + bb_pos) : 0; }
  /**
   * The vector in slot 18 holds CounterRecord tables, not plain numbers, despite its name.
   */
  public int offsetsLength() { int o = __offset(40); return o != 0 ? __vector_len(o) : 0; }
  public CounterRecord offsets(int j) { return offsets(new CounterRecord(), j); }
  /**
   * Element j is a 4-byte offset at j × 4 into the vector. __indirect turns it into the record's
   * position, and j is not range-checked against offsetsLength.
   */
  public CounterRecord offsets(CounterRecord obj, int j) { int o = __offset(40); return o != 0 ? obj.__init(__indirect(__vector(o) + j * 4), bb) : null; }
  public CameraInfoTable camera() { return camera(new CameraInfoTable()); }
  public CameraInfoTable camera(CameraInfoTable obj) { int o = __offset(42); return o != 0 ? obj.__init(__indirect(o + bb_pos), bb) : null; }
  public int reserved21() { int o = __offset(44); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public GlEsInfoTable gles() { return gles(new GlEsInfoTable()); }
  public GlEsInfoTable gles(GlEsInfoTable obj) { int o = __offset(46); return o != 0 ? obj.__init(__indirect(o + bb_pos), bb) : null; }
  public ScoredEntry display() { return display(new ScoredEntry()); }
  /**
   * Slot 22 holds a ScoredEntry table, resolved the same way as the other nested tables.
   */
  public ScoredEntry display(ScoredEntry obj) { int o = __offset(48); return o != 0 ? obj.__init(__indirect(o + bb_pos), bb) : null; }
  public byte emulator() { int o = __offset(50); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public PropertyInfoTable property() { return property(new PropertyInfoTable()); }
  public PropertyInfoTable property(PropertyInfoTable obj) { int o = __offset(52); return o != 0 ? obj.__init(__indirect(o + bb_pos), bb) : null; }
  public int idsLength() { int o = __offset(54); return o != 0 ? __vector_len(o) : 0; }
  /**
   * Unlike offsets, the ids vector stores plain ints, so each element is read directly with no
   * indirection.
   */
  public int ids(int j) { int o = __offset(54); return o != 0 ? bb.getInt(__vector(o) + j * 4) : 0; }
  public String sdkVersion() { int o = __offset(56); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Slot 27 at vtable offset 58 is the last of the 28 slots.
   */
  public String manufacturer() { int o = __offset(58); return o != 0 ? __string(o + bb_pos) : null; }

  public static int createDeviceInfo(FlatBufferBuilder builder,
      int reserved1,
      int reserved2,
      int cpuOffset,
      int reserved4,
      int reserved5,
      int reserved6,
      int brandOffset,
      int modelOffset,
      int reserved9,
      int reserved10,
      int reserved11,
      int reserved12,
      int reserved13,
      int reserved14,
      byte charging,
      byte hasCamera,
      byte adbEnabled,
      byte devMode,
      int offsetsOffset,
      int cameraOffset,
      int reserved21,
      int glesOffset,
      int displayOffset,
      byte emulator,
      int propertyOffset,
      int idsOffset,
      int sdkVersionOffset,
      int manufacturerOffset) {
    // Reserves 28 slots. The cpu, camera, gles, display and property tables, the brand, model,
    // sdkVersion and manufacturer strings, and the offsets and ids vectors must all already be
    // built in this builder.
    builder.startObject(28);
    DeviceInfoTable.addReserved1(builder, reserved1);
    DeviceInfoTable.addReserved2(builder, reserved2);
    DeviceInfoTable.addCpu(builder, cpuOffset);
    DeviceInfoTable.addReserved4(builder, reserved4);
    DeviceInfoTable.addReserved5(builder, reserved5);
    DeviceInfoTable.addReserved6(builder, reserved6);
    DeviceInfoTable.addBrand(builder, brandOffset);
    DeviceInfoTable.addModel(builder, modelOffset);
    DeviceInfoTable.addReserved9(builder, reserved9);
    DeviceInfoTable.addReserved10(builder, reserved10);
    DeviceInfoTable.addReserved11(builder, reserved11);
    DeviceInfoTable.addReserved12(builder, reserved12);
    DeviceInfoTable.addReserved13(builder, reserved13);
    DeviceInfoTable.addReserved14(builder, reserved14);
    // The two vector offsets go in along with the other 4-byte fields; the byte flags are deferred
    // to the end.
    DeviceInfoTable.addOffsets(builder, offsetsOffset);
    DeviceInfoTable.addCamera(builder, cameraOffset);
    DeviceInfoTable.addReserved21(builder, reserved21);
    DeviceInfoTable.addGles(builder, glesOffset);
    DeviceInfoTable.addDisplay(builder, displayOffset);
    DeviceInfoTable.addProperty(builder, propertyOffset);
    DeviceInfoTable.addIds(builder, idsOffset);
    DeviceInfoTable.addSdkVersion(builder, sdkVersionOffset);
    DeviceInfoTable.addManufacturer(builder, manufacturerOffset);
    // The five byte fields are added last, after every 4-byte field, so alignment padding between
    // them is kept small. Each add call still writes to its own slot (14–17 and 23).
    DeviceInfoTable.addCharging(builder, charging);
    DeviceInfoTable.addHasCamera(builder, hasCamera);
    DeviceInfoTable.addAdbEnabled(builder, adbEnabled);
    DeviceInfoTable.addDevMode(builder, devMode);
    DeviceInfoTable.addEmulator(builder, emulator);
    return DeviceInfoTable.endDeviceInfo(builder);
  }

  /**
   * With the manual start/add/end path, the caller chooses the order of the adds, but nested
   * objects still have to be finished before this is called.
   */
  public static void startDeviceInfo(FlatBufferBuilder builder) { builder.startObject(28); }
  /**
   * A value equal to the default 0 is skipped unless the builder forces defaults, and it reads
   * back as 0 in either case.
   */
  public static void addReserved1(FlatBufferBuilder builder, int reserved1) { builder.addInt(0, reserved1, 0); }
  public static void addReserved2(FlatBufferBuilder builder, int reserved2) { builder.addInt(1, reserved2, 0); }
  public static void addCpu(FlatBufferBuilder builder, int cpuOffset) { builder.addOffset(2, cpuOffset, 0); }
  public static void addReserved4(FlatBufferBuilder builder, int reserved4) { builder.addInt(3, reserved4, 0); }
  public static void addReserved5(FlatBufferBuilder builder, int reserved5) { builder.addInt(4, reserved5, 0); }
  public static void addReserved6(FlatBufferBuilder builder, int reserved6) { builder.addInt(5, reserved6, 0); }
  public static void addBrand(FlatBufferBuilder builder, int brandOffset) { builder.addOffset(6, brandOffset, 0); }
  public static void addModel(FlatBufferBuilder builder, int modelOffset) { builder.addOffset(7, modelOffset, 0); }
  public static void addReserved9(FlatBufferBuilder builder, int reserved9) { builder.addInt(8, reserved9, 0); }
  public static void addReserved10(FlatBufferBuilder builder, int reserved10) { builder.addInt(9, reserved10, 0); }
  public static void addReserved11(FlatBufferBuilder builder, int reserved11) { builder.addInt(10, reserved11, 0); }
  public static void addReserved12(FlatBufferBuilder builder, int reserved12) { builder.addInt(11, reserved12, 0); }
  public static void addReserved13(FlatBufferBuilder builder, int reserved13) { builder.addInt(12, reserved13, 0); }
  public static void addReserved14(FlatBufferBuilder builder, int reserved14) { builder.addInt(13, reserved14, 0); }
  public static void addCharging(FlatBufferBuilder builder, byte charging) { builder.addByte(14, charging, 0); }
  public static void addHasCamera(FlatBufferBuilder builder, byte hasCamera) { builder.addByte(15, hasCamera, 0); }
  public static void addAdbEnabled(FlatBufferBuilder builder, byte adbEnabled) { builder.addByte(16, adbEnabled, 0); }
  public static void addDevMode(FlatBufferBuilder builder, byte devMode) { builder.addByte(17, devMode, 0); }
  /**
   * Expects the offset returned by createOffsetsVector; a 0 matches the default and leaves the
   * slot absent.
   */
  public static void addOffsets(FlatBufferBuilder builder, int offsetsOffset) { builder.addOffset(18, offsetsOffset, 0); }
  /**
   * Elements are added last to first because the builder fills from the back. Example: records
   * [r0, r1] are added as r1, r0, and offsets(0) reads r0.
   */
  public static int createOffsetsVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void addCamera(FlatBufferBuilder builder, int cameraOffset) { builder.addOffset(19, cameraOffset, 0); }
  public static void addReserved21(FlatBufferBuilder builder, int reserved21) { builder.addInt(20, reserved21, 0); }
  public static void addGles(FlatBufferBuilder builder, int glesOffset) { builder.addOffset(21, glesOffset, 0); }
  public static void addDisplay(FlatBufferBuilder builder, int displayOffset) { builder.addOffset(22, displayOffset, 0); }
  public static void addEmulator(FlatBufferBuilder builder, byte emulator) { builder.addByte(23, emulator, 0); }
  public static void addProperty(FlatBufferBuilder builder, int propertyOffset) { builder.addOffset(24, propertyOffset, 0); }
  public static void addIds(FlatBufferBuilder builder, int idsOffset) { builder.addOffset(25, idsOffset, 0); }
  /**
   * Adds raw ints instead of offsets, and in reverse order like the other vector helpers, so
   * data[0] becomes element 0.
   */
  public static int createIdsVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addInt(data[i]); return builder.endVector(); }
  public static void addSdkVersion(FlatBufferBuilder builder, int sdkVersionOffset) { builder.addOffset(26, sdkVersionOffset, 0); }
  /**
   * The manufacturer string offset goes into slot 27, the last slot, which sits at vtable offset
   * 58.
   */
  public static void addManufacturer(FlatBufferBuilder builder, int manufacturerOffset) { builder.addOffset(27, manufacturerOffset, 0); }
  public static int endDeviceInfo(FlatBufferBuilder builder) { return builder.endObject(); }
  /**
   * Writes the root offset so that getRootAsDeviceInfoTable can later locate this table at the
   * buffer's start. The builder's finished bytes form the serialized device record.
   */
  public static void finishDeviceInfoBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
}
