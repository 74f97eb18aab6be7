package org.teltabex.xrg.schema;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class RootTable extends Table {
  public static RootTable getRootAsRootTable(ByteBuffer _bb) { return getRootAsRootTable(_bb, new RootTable()); }
  /**
   * Follows the 4-byte little-endian root offset stored at the buffer's position.
   */
  public static RootTable getRootAsRootTable(ByteBuffer _bb, RootTable obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public RootTable init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public DeviceRecordTable container() { return container(new DeviceRecordTable()); }
  /**
   * Vtable offset 10 is field 3. Fields 0 to 2 are not read here. The stored value is an offset to
   * the nested table, so it is followed with __indirect, and the getter returns null when the
   * field is absent.
   */
  public DeviceRecordTable container(DeviceRecordTable obj) { int o = __offset(10); return o != 0 ? obj.init(__indirect(o + bb_pos), bb) : null; }
}
