/*
 * Reads and writes a FlatBuffers table of four strings, each held only as an offset. All four
 * strings must be created in the builder before startEncryptContent or createEncryptContent opens
 * the table. Passing 0 for any offset leaves that field out, so its accessor returns null.
 * Finished bytes are read back through getRootAsEncryptContent, and each accessor decodes its
 * string from the buffer on every call.
 */
package org.galsatia.fb.protocol.baseinfo;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** FlatBuffers table EncryptContent: fields in slot order deviceId:string, subscriberId:string, netOperator:string, simOperator:string. */
public final class EncryptContent extends Table {
  public static EncryptContent getRootAsEncryptContent(ByteBuffer _bb) { return getRootAsEncryptContent(_bb, new EncryptContent()); }
  /**
   * Changes the byte order of the passed buffer as a side effect; the table starts at the buffer's
   * position plus the root offset stored there.
   */
  public static EncryptContent getRootAsEncryptContent(ByteBuffer _bb, EncryptContent obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public EncryptContent __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  /**
   * Vtable entries run 4, 6, 8 and 10 for slots 0 to 3, so each entry is 4 plus twice the slot
   * number used in addDeviceId and its siblings.
   */
  public String deviceId() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public String subscriberId() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  public String netOperator() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  public String simOperator() { int o = __offset(10); return o != 0 ? __string(o + bb_pos) : null; }

  public static int createEncryptContent(FlatBufferBuilder builder,
      int deviceIdOffset,
      int subscriberIdOffset,
      int netOperatorOffset,
      int simOperatorOffset) {
    builder.startObject(4);
    EncryptContent.addDeviceId(builder, deviceIdOffset);
    EncryptContent.addSubscriberId(builder, subscriberIdOffset);
    EncryptContent.addNetOperator(builder, netOperatorOffset);
    EncryptContent.addSimOperator(builder, simOperatorOffset);
    return EncryptContent.endEncryptContent(builder);
  }

  public static void startEncryptContent(FlatBufferBuilder builder) { builder.startObject(4); }
  public static void addDeviceId(FlatBufferBuilder builder, int deviceIdOffset) { builder.addOffset(0, deviceIdOffset, 0); }
  public static void addSubscriberId(FlatBufferBuilder builder, int subscriberIdOffset) { builder.addOffset(1, subscriberIdOffset, 0); }
  public static void addNetOperator(FlatBufferBuilder builder, int netOperatorOffset) { builder.addOffset(2, netOperatorOffset, 0); }
  public static void addSimOperator(FlatBufferBuilder builder, int simOperatorOffset) { builder.addOffset(3, simOperatorOffset, 0); }
  public static int endEncryptContent(FlatBufferBuilder builder) { return builder.endObject(); }
  public static void finishEncryptContentBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
}
