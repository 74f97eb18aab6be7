/*
 * Reads and builds the counter record FlatBuffers table, which holds five fields in slots 0–4.
 * Each accessor returns 0 or null when its slot is absent from the vtable. To build a record,
 * create the name, stringType and vendor strings first, then call createCounterRecord, or the
 * start/add/end methods in that order. DeviceInfoTable.createOffsetsVector packs the offsets that
 * come back into a vector.
 */
package solsatec.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** FlatBuffers table CounterRecord: fields in slot order type:int, name:string, stringType:string, version:int, vendor:string. */
public final class CounterRecord extends Table {
  public static CounterRecord getRootAsCounterRecord(ByteBuffer _bb) { return getRootAsCounterRecord(_bb, new CounterRecord()); }
  /**
   * Sets little-endian order and adds the relative root offset stored at the current position to
   * that position to locate the table.
   */
  public static CounterRecord getRootAsCounterRecord(ByteBuffer _bb, CounterRecord obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public CounterRecord __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public int type() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public String name() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Slot 2 sits at vtable offset 8; __string follows the stored offset to a length-prefixed UTF-8
   * string.
   */
  public String stringType() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  public int version() { int o = __offset(10); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  /**
   * Slot 4 is at vtable offset 12, the last of the five slots (4 + 2 × 4).
   */
  public String vendor() { int o = __offset(12); return o != 0 ? __string(o + bb_pos) : null; }

  public static int createCounterRecord(FlatBufferBuilder builder,
      int type,
      int nameOffset,
      int stringTypeOffset,
      int version,
      int vendorOffset) {
    // Reserves five slots. The three string offsets must already exist in this builder, because
    // strings cannot be created while a table is open.
    builder.startObject(5);
    CounterRecord.addType(builder, type);
    CounterRecord.addName(builder, nameOffset);
    CounterRecord.addStringType(builder, stringTypeOffset);
    CounterRecord.addVersion(builder, version);
    CounterRecord.addVendor(builder, vendorOffset);
    return CounterRecord.endCounterRecord(builder);
  }

  public static void startCounterRecord(FlatBufferBuilder builder) { builder.startObject(5); }
  /**
   * An int equal to its default of 0 is not stored unless defaults are forced, and it reads back
   * as 0 either way.
   */
  public static void addType(FlatBufferBuilder builder, int type) { builder.addInt(0, type, 0); }
  public static void addName(FlatBufferBuilder builder, int nameOffset) { builder.addOffset(1, nameOffset, 0); }
  public static void addStringType(FlatBufferBuilder builder, int stringTypeOffset) { builder.addOffset(2, stringTypeOffset, 0); }
  public static void addVersion(FlatBufferBuilder builder, int version) { builder.addInt(3, version, 0); }
  /**
   * An offset of 0 equals the default and is skipped, so the vendor field is absent; this is the
   * same 0 that BufferHelper.createString returns for a null string.
   */
  public static void addVendor(FlatBufferBuilder builder, int vendorOffset) { builder.addOffset(4, vendorOffset, 0); }
  public static int endCounterRecord(FlatBufferBuilder builder) { return builder.endObject(); }
  /**
   * Only needed when the record is a buffer's root; records nested inside another table are not
   * finished.
   */
  public static void finishCounterRecordBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
}
