/*
 * FlatBuffers accessor for a table with a string label and an int count, read directly from a
 * little-endian buffer.
 */
package zeus.config;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ConfigTable extends Table {
  public static ConfigTable rootAs(ByteBuffer _bb) { return rootAs(_bb, new ConfigTable()); }
  public static ConfigTable rootAs(ByteBuffer _bb, ConfigTable obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public ConfigTable __assign(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  /**
   * Fields sit in vtable slots 4 and 6; an absent field reads as null or 0.
   */
  public String label() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public int count() { int o = __offset(6); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

  }
