/*
 * Reads and builds the CPU FlatBuffers table: three strings, a short and a vector of strings, in
 * slots 0–4. Each accessor returns null or 0 when its slot is missing. To build one, create the
 * strings first, then the abis vector from their offsets with createAbisVector, then the table
 * itself. createCpuInfo adds the fields in a different order from their slots, but readers look
 * fields up by slot number, so the order does not change what they see.
 */
package solsatec.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** FlatBuffers table CpuInfoTable: fields in slot order serial:string, maxFreq:string, cores:short, buildSerial:string, abis:[string]. */
public final class CpuInfoTable extends Table {
  public static CpuInfoTable getRootAsCpuInfoTable(ByteBuffer _bb) { return getRootAsCpuInfoTable(_bb, new CpuInfoTable()); }
  /**
   * Uses little-endian order, and treats the int at the current position as the root table's
   * offset relative to that position.
   */
  public static CpuInfoTable getRootAsCpuInfoTable(ByteBuffer _bb, CpuInfoTable obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public CpuInfoTable __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public String serial() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public String maxFreq() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Slot 2 at vtable offset 8 is a 2-byte short, so a core count above 32767 cannot be stored.
   */
  public short cores() { int o = __offset(8); return o != 0 ? bb.getShort(o + bb_pos) : 0; }
  public String buildSerial() { int o = __offset(10); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * __vector_len reads the element count that is stored just before the vector's elements.
   */
  public int abisLength() { int o = __offset(12); return o != 0 ? __vector_len(o) : 0; }
  /**
   * Each element is a 4-byte offset to a string, so element j sits at j × 4 past the vector's
   * start. j is not range-checked against abisLength.
   */
  public String abis(int j) { int o = __offset(12); return o != 0 ? __string(__vector(o) + j * 4) : null; }

  public static int createCpuInfo(FlatBufferBuilder builder,
      int serialOffset,
      int maxFreqOffset,
      short cores,
      int buildSerialOffset,
      int abisOffset) {
    // Reserves five slots. The serial, maxFreq and buildSerial strings and the abis vector must
    // already be built.
    builder.startObject(5);
    CpuInfoTable.addSerial(builder, serialOffset);
    CpuInfoTable.addMaxFreq(builder, maxFreqOffset);
    CpuInfoTable.addBuildSerial(builder, buildSerialOffset);
    CpuInfoTable.addAbis(builder, abisOffset);
    // The short is added last, after the 4-byte offsets, which keeps alignment padding down; the
    // slot passed in addCores still places it in slot 2.
    CpuInfoTable.addCores(builder, cores);
    return CpuInfoTable.endCpuInfo(builder);
  }

  public static void startCpuInfo(FlatBufferBuilder builder) { builder.startObject(5); }
  public static void addSerial(FlatBufferBuilder builder, int serialOffset) { builder.addOffset(0, serialOffset, 0); }
  public static void addMaxFreq(FlatBufferBuilder builder, int maxFreqOffset) { builder.addOffset(1, maxFreqOffset, 0); }
  public static void addCores(FlatBufferBuilder builder, short cores) { builder.addShort(2, cores, 0); }
  public static void addBuildSerial(FlatBufferBuilder builder, int buildSerialOffset) { builder.addOffset(3, buildSerialOffset, 0); }
  public static void addAbis(FlatBufferBuilder builder, int abisOffset) { builder.addOffset(4, abisOffset, 0); }
  /**
   * startVector(4, n, 4) declares n elements of 4 bytes each with 4-byte alignment. The builder
   * fills from the back, so elements are added last to first. Example: data [a, b, c] is added as
   * c, b, a, and abis(0) reads a.
   */
  public static int createAbisVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static int endCpuInfo(FlatBufferBuilder builder) { return builder.endObject(); }
  /**
   * Only needed when the CPU table is a buffer's root; nested inside DeviceInfoTable, it is
   * referenced through addCpu instead.
   */
  public static void finishCpuInfoBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
}
