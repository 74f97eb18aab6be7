/*
 * Reads and writes a two-field FlatBuffers request table: a nested BaseInfo table in slot 0 and a
 * body string in slot 1. Writers create both offsets first, then call createCommonRequest or the
 * start, add and end methods in that order, and finish the buffer with the result.
 */
package org.galsatia.fb.protocol;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** FlatBuffers table CommonRequest: fields in slot order baseInfo:org.galsatia.fb.protocol.baseinfo.BaseInfo, body:string. */
public final class CommonRequest extends Table {
  public static CommonRequest getRootAsCommonRequest(ByteBuffer _bb) { return getRootAsCommonRequest(_bb, new CommonRequest()); }
  /**
   * Sets the buffer to little-endian and follows the root offset stored at the current position;
   * the overload taking obj reuses it instead of allocating.
   */
  public static CommonRequest getRootAsCommonRequest(ByteBuffer _bb, CommonRequest obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public CommonRequest __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public org.galsatia.fb.protocol.baseinfo.BaseInfo baseInfo() { return baseInfo(new org.galsatia.fb.protocol.baseinfo.BaseInfo()); }
  /**
   * __indirect follows the stored offset to the nested table, and an absent field gives null.
   */
  public org.galsatia.fb.protocol.baseinfo.BaseInfo baseInfo(org.galsatia.fb.protocol.baseinfo.BaseInfo obj) { int o = __offset(4); return o != 0 ? obj.__init(__indirect(o + bb_pos), bb) : null; }
  public String body() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }

  public static int createCommonRequest(FlatBufferBuilder builder,
      int baseInfoOffset,
      int bodyOffset) {
    builder.startObject(2);
    CommonRequest.addBaseInfo(builder, baseInfoOffset);
    // An offset of 0 equals the default, so FlatBuffers leaves the field out and body() then
    // returns null.
    CommonRequest.addBody(builder, bodyOffset);
    return CommonRequest.endCommonRequest(builder);
  }

  public static void startCommonRequest(FlatBufferBuilder builder) { builder.startObject(2); }
  public static void addBaseInfo(FlatBufferBuilder builder, int baseInfoOffset) { builder.addOffset(0, baseInfoOffset, 0); }
  public static void addBody(FlatBufferBuilder builder, int bodyOffset) { builder.addOffset(1, bodyOffset, 0); }
  public static int endCommonRequest(FlatBufferBuilder builder) { return builder.endObject(); }
  public static void finishCommonRequestBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
}
