package org.teltabex.xrg.schema;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * There is no root accessor, so this is only reached through RootTable.container.
 */
public final class DeviceRecordTable extends Table {
  public DeviceRecordTable init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public String name() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public String address() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  public String serial() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Vtable offsets 4 to 14 are fields 0 to 5. Absent scalars read as 0 and absent strings as null.
   */
  public long timestamp() { int o = __offset(10); return o != 0 ? bb.getLong(o + bb_pos) : 0; }
  public short flags() { int o = __offset(12); return o != 0 ? bb.getShort(o + bb_pos) : 0; }
  public String extra() { int o = __offset(14); return o != 0 ? __string(o + bb_pos) : null; }
}
