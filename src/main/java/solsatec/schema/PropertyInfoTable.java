/*
 * Reads and builds a FlatBuffers table of two optional strings, renderer in slot 0 and vendor in
 * slot 1. Both string offsets must already exist in the builder before createPropertyInfo or
 * startPropertyInfo opens the table, since strings cannot be built inside an open object.
 * endPropertyInfo returns the table offset, which goes to finishPropertyInfoBuffer or into a
 * parent table.
 */
package solsatec.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** FlatBuffers table PropertyInfoTable: fields in slot order glRenderer:string, glVendor:string. */
public final class PropertyInfoTable extends Table {
  public static PropertyInfoTable getRootAsPropertyInfoTable(ByteBuffer _bb) { return getRootAsPropertyInfoTable(_bb, new PropertyInfoTable()); }
  /**
   * The root offset is read at the buffer's current position and is relative to it, so their sum
   * is the table's absolute position.
   */
  public static PropertyInfoTable getRootAsPropertyInfoTable(ByteBuffer _bb, PropertyInfoTable obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public PropertyInfoTable __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public String glRenderer() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Slot 1 sits at vtable offset 6, that is 4 + 2 × 1. A field that is absent, or was added with
   * offset 0, reads back as null.
   */
  public String glVendor() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }

  public static int createPropertyInfo(FlatBufferBuilder builder,
      int glRendererOffset,
      int glVendorOffset) {
    // Two slots are reserved here. Fields may be added in any order within the open table.
    builder.startObject(2);
    PropertyInfoTable.addGlRenderer(builder, glRendererOffset);
    PropertyInfoTable.addGlVendor(builder, glVendorOffset);
    return PropertyInfoTable.endPropertyInfo(builder);
  }

  public static void startPropertyInfo(FlatBufferBuilder builder) { builder.startObject(2); }
  public static void addGlRenderer(FlatBufferBuilder builder, int glRendererOffset) { builder.addOffset(0, glRendererOffset, 0); }
  public static void addGlVendor(FlatBufferBuilder builder, int glVendorOffset) { builder.addOffset(1, glVendorOffset, 0); }
  public static int endPropertyInfo(FlatBufferBuilder builder) { return builder.endObject(); }
  public static void finishPropertyInfoBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
}
