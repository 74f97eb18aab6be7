/*
 * Reads and writes a FlatBuffers table of device facts: a vector of shorts, two strings and five
 * scalars (four ints and a bool). Build the vector with createResolutionVector and build the two
 * strings before opening the table. Then call createDeviceInfo, or startDeviceInfo, the add
 * methods and endDeviceInfo, and finish the buffer. Readers open the bytes with
 * getRootAsDeviceInfo, and an absent field reads as 0, false, null or an empty vector.
 */
package org.galsatia.fb.protocol.baseinfo;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** FlatBuffers table DeviceInfo: fields in slot order resolution:[short], brand:string, model:string, root:int, language:int, isPad:bool, cpuCoreCount:int, totalMemory:int. */
public final class DeviceInfo extends Table {
  public static DeviceInfo getRootAsDeviceInfo(ByteBuffer _bb) { return getRootAsDeviceInfo(_bb, new DeviceInfo()); }
  public static DeviceInfo getRootAsDeviceInfo(ByteBuffer _bb, DeviceInfo obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public DeviceInfo __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public int resolutionLength() { int o = __offset(4); return o != 0 ? __vector_len(o) : 0; }
  /**
   * Reads the j-th short at two bytes per element from the vector's start; j should stay below
   * resolutionLength(), and an absent vector gives 0 for any j.
   */
  public short resolution(int j) { int o = __offset(4); return o != 0 ? bb.getShort(__vector(o) + j * 2) : 0; }
  public String brand() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  public String model() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  public int root() { int o = __offset(10); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int language() { int o = __offset(12); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  /**
   * Any nonzero stored byte reads as true.
   */
  public boolean isPad() { int o = __offset(14); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  public int cpuCoreCount() { int o = __offset(16); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int totalMemory() { int o = __offset(18); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

  public static int createDeviceInfo(FlatBufferBuilder builder,
      int resolutionOffset,
      int brandOffset,
      int modelOffset,
      int root,
      int language,
      boolean isPad,
      int cpuCoreCount,
      int totalMemory) {
    // Fields are added by size, the 4-byte offsets and ints before the 1-byte bool, which keeps
    // padding small; slot numbers, not this order, decide where readers find them.
    builder.startObject(8);
    DeviceInfo.addResolution(builder, resolutionOffset);
    DeviceInfo.addBrand(builder, brandOffset);
    DeviceInfo.addModel(builder, modelOffset);
    DeviceInfo.addRoot(builder, root);
    DeviceInfo.addLanguage(builder, language);
    DeviceInfo.addCpuCoreCount(builder, cpuCoreCount);
    DeviceInfo.addTotalMemory(builder, totalMemory);
    DeviceInfo.addIsPad(builder, isPad);
    return DeviceInfo.endDeviceInfo(builder);
  }

  public static void startDeviceInfo(FlatBufferBuilder builder) { builder.startObject(8); }
  public static void addResolution(FlatBufferBuilder builder, int resolutionOffset) { builder.addOffset(0, resolutionOffset, 0); }
  /**
   * The builder writes backwards, so elements go in from last to first to leave data[0] at index
   * 0; e.g. {1080, 1920} reads back as resolution(0) = 1080 and resolution(1) = 1920.
   */
  public static int createResolutionVector(FlatBufferBuilder builder, short[] data) { builder.startVector(2, data.length, 2); for (int i = data.length - 1; i >= 0; i--) builder.addShort(data[i]); return builder.endVector(); }
  public static void addBrand(FlatBufferBuilder builder, int brandOffset) { builder.addOffset(1, brandOffset, 0); }
  public static void addModel(FlatBufferBuilder builder, int modelOffset) { builder.addOffset(2, modelOffset, 0); }
  /**
   * A value equal to the default 0 is skipped, and it still reads back as 0.
   */
  public static void addRoot(FlatBufferBuilder builder, int root) { builder.addInt(3, root, 0); }
  public static void addLanguage(FlatBufferBuilder builder, int language) { builder.addInt(4, language, 0); }
  public static void addIsPad(FlatBufferBuilder builder, boolean isPad) { builder.addBoolean(5, isPad, false); }
  public static void addCpuCoreCount(FlatBufferBuilder builder, int cpuCoreCount) { builder.addInt(6, cpuCoreCount, 0); }
  public static void addTotalMemory(FlatBufferBuilder builder, int totalMemory) { builder.addInt(7, totalMemory, 0); }
  public static int endDeviceInfo(FlatBufferBuilder builder) { return builder.endObject(); }
  public static void finishDeviceInfoBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
}
