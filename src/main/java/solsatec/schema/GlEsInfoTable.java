/*
 * Reads and writes a one-field FlatBuffers table that holds a version string. Readers wrap a
 * buffer whose root offset sits at the buffer's current position. Writers either call
 * createGlEsInfo in one step, or call start, addVersion and end in that order, and then finish the
 * buffer with the returned offset.
 */
package solsatec.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** FlatBuffers table GlEsInfoTable: fields in slot order version:string. */
public final class GlEsInfoTable extends Table {
  public static GlEsInfoTable getRootAsGlEsInfoTable(ByteBuffer _bb) { return getRootAsGlEsInfoTable(_bb, new GlEsInfoTable()); }
  /**
   * The root offset is stored relative to the position it is read from, so adding the two gives
   * the table's absolute start. The buffer's byte order is switched to little-endian in place.
   */
  public static GlEsInfoTable getRootAsGlEsInfoTable(ByteBuffer _bb, GlEsInfoTable obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public GlEsInfoTable __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  /**
   * Slot 0 sits at vtable offset 4. An offset of 0 means the field was never written, which gives
   * null.
   */
  public String version() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }

  public static int createGlEsInfo(FlatBufferBuilder builder,
      int versionOffset) {
    builder.startObject(1);
    GlEsInfoTable.addVersion(builder, versionOffset);
    return GlEsInfoTable.endGlEsInfo(builder);
  }

  public static void startGlEsInfo(FlatBufferBuilder builder) { builder.startObject(1); }
  /**
   * The string must be created before the table is started, because the builder cannot build a
   * string while an object is open. An offset equal to the default 0 is not stored.
   */
  public static void addVersion(FlatBufferBuilder builder, int versionOffset) { builder.addOffset(0, versionOffset, 0); }
  public static int endGlEsInfo(FlatBufferBuilder builder) { return builder.endObject(); }
  public static void finishGlEsInfoBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
}
