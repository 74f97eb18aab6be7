package org.teltabex.xrg.schema;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class LabelTable extends Table {
  public static LabelTable getRootAsLabelTable(ByteBuffer _bb) { return getRootAsLabelTable(_bb, new LabelTable()); }
  /**
   * The first 4 bytes at the position are the root offset, relative to that position. Reads are
   * little-endian whatever order the buffer had before.
   */
  public static LabelTable getRootAsLabelTable(ByteBuffer _bb, LabelTable obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public LabelTable init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  /**
   * Vtable offsets 4 and 6 are fields 0 and 1. Either getter returns null when its field was not
   * written.
   */
  public String NAME() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public String LABEL() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
}
