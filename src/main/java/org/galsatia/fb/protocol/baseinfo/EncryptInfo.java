/*
 * Reads and writes a FlatBuffers table with two short scalars and three strings. The three strings
 * have to exist in the builder before the table is opened; createEncryptInfo then writes all five
 * fields in one call. Unset shorts read as 0 and unset strings as null, so a reader cannot tell a
 * stored 0 from a missing field.
 */
package org.galsatia.fb.protocol.baseinfo;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** FlatBuffers table EncryptInfo: fields in slot order type:short, key:string, iv:string, version:short, content:string. */
public final class EncryptInfo extends Table {
  public static EncryptInfo getRootAsEncryptInfo(ByteBuffer _bb) { return getRootAsEncryptInfo(_bb, new EncryptInfo()); }
  public static EncryptInfo getRootAsEncryptInfo(ByteBuffer _bb, EncryptInfo obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public EncryptInfo __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public short type() { int o = __offset(4); return o != 0 ? bb.getShort(o + bb_pos) : 0; }
  public String key() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  public String iv() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  public short version() { int o = __offset(10); return o != 0 ? bb.getShort(o + bb_pos) : 0; }
  public String content() { int o = __offset(12); return o != 0 ? __string(o + bb_pos) : null; }

  public static int createEncryptInfo(FlatBufferBuilder builder,
      short type,
      int keyOffset,
      int ivOffset,
      short version,
      int contentOffset) {
    // Offsets (4 bytes) go in before the two shorts (2 bytes) to limit padding; the slot indexes 0
    // to 4 in the add methods fix the layout, not this call order.
    builder.startObject(5);
    EncryptInfo.addKey(builder, keyOffset);
    EncryptInfo.addIv(builder, ivOffset);
    EncryptInfo.addContent(builder, contentOffset);
    EncryptInfo.addType(builder, type);
    EncryptInfo.addVersion(builder, version);
    return EncryptInfo.endEncryptInfo(builder);
  }

  public static void startEncryptInfo(FlatBufferBuilder builder) { builder.startObject(5); }
  /**
   * With the default 0, addShort stores nothing when type is 0.
   */
  public static void addType(FlatBufferBuilder builder, short type) { builder.addShort(0, type, 0); }
  public static void addKey(FlatBufferBuilder builder, int keyOffset) { builder.addOffset(1, keyOffset, 0); }
  public static void addIv(FlatBufferBuilder builder, int ivOffset) { builder.addOffset(2, ivOffset, 0); }
  public static void addVersion(FlatBufferBuilder builder, short version) { builder.addShort(3, version, 0); }
  public static void addContent(FlatBufferBuilder builder, int contentOffset) { builder.addOffset(4, contentOffset, 0); }
  public static int endEncryptInfo(FlatBufferBuilder builder) { return builder.endObject(); }
  public static void finishEncryptInfoBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
}
