/*
 * Reads and builds the camera FlatBuffers table. On the read side, the getRoot methods resolve the
 * root table from the buffer, and each accessor finds its field through the vtable; an absent
 * field gives 0 or null. On the write side, the string offsets must be created in the builder
 * before the table is opened. The fields are then added between startObject and endObject, and the
 * offset endObject returns can be nested in a parent table or passed to finish.
 */
package solsatec.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** FlatBuffers table CameraInfoTable: fields in slot order count:int, frontSize:string, backSize:string, flash:byte. */
public final class CameraInfoTable extends Table {
  public static CameraInfoTable getRootAsCameraInfoTable(ByteBuffer _bb) { return getRootAsCameraInfoTable(_bb, new CameraInfoTable()); }
  /**
   * Forces little-endian byte order, which FlatBuffers data uses. The int at the current position
   * is the root table's offset relative to that position, so the table starts at that offset plus
   * the position.
   */
  public static CameraInfoTable getRootAsCameraInfoTable(ByteBuffer _bb, CameraInfoTable obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public CameraInfoTable __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  /**
   * Vtable offsets run 4 + 2 × slot: slot 0 is 4, slot 1 is 6, slot 2 is 8 and slot 3 is 10. A 0
   * from __offset means the field was not written.
   */
  public int count() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public String frontSize() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  public String backSize() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  public byte flash() { int o = __offset(10); return o != 0 ? bb.get(o + bb_pos) : 0; }

  public static int createCameraInfo(FlatBufferBuilder builder,
      int count,
      int frontSizeOffset,
      int backSizeOffset,
      byte flash) {
    // Opens a table with four slots. No other object or string can be built while it is open,
    // which is why the two string offsets must already exist when this is called.
    builder.startObject(4);
    CameraInfoTable.addCount(builder, count);
    CameraInfoTable.addFrontSize(builder, frontSizeOffset);
    CameraInfoTable.addBackSize(builder, backSizeOffset);
    CameraInfoTable.addFlash(builder, flash);
    return CameraInfoTable.endCameraInfo(builder);
  }

  public static void startCameraInfo(FlatBufferBuilder builder) { builder.startObject(4); }
  /**
   * The last argument is the default; a value equal to it is skipped unless the builder forces
   * defaults. A skipped count still reads back as 0.
   */
  public static void addCount(FlatBufferBuilder builder, int count) { builder.addInt(0, count, 0); }
  public static void addFrontSize(FlatBufferBuilder builder, int frontSizeOffset) { builder.addOffset(1, frontSizeOffset, 0); }
  public static void addBackSize(FlatBufferBuilder builder, int backSizeOffset) { builder.addOffset(2, backSizeOffset, 0); }
  public static void addFlash(FlatBufferBuilder builder, byte flash) { builder.addByte(3, flash, 0); }
  public static int endCameraInfo(FlatBufferBuilder builder) { return builder.endObject(); }
  /**
   * Writes the root offset so that getRootAsCameraInfoTable can later find this table at the
   * buffer's start.
   */
  public static void finishCameraInfoBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
}
