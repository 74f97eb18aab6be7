/*
 * Reads and writes a four-field FlatBuffers response table: log id, error code, error message and
 * data, in slots 0 to 3 at vtable offsets 4, 6, 8 and 10. Strings are created as offsets before
 * the table is started, then the fields are added and endCommonStringResponse returns the table
 * offset to finish.
 */
package org.galsatia.fb.protocol;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** FlatBuffers table CommonStringResponse: fields in slot order logId:string, errorCode:int, errorMsg:string, data:string. */
public final class CommonStringResponse extends Table {
  public static CommonStringResponse getRootAsCommonStringResponse(ByteBuffer _bb) { return getRootAsCommonStringResponse(_bb, new CommonStringResponse()); }
  /**
   * The root offset is relative to the current position, so a buffer at position 8 holding 16
   * there gives a table at 24.
   */
  public static CommonStringResponse getRootAsCommonStringResponse(ByteBuffer _bb, CommonStringResponse obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public CommonStringResponse __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public String logId() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * An absent error code reads as 0, the same value the writer's default leaves out, so a zero
   * code is never stored.
   */
  public int errorCode() { int o = __offset(6); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public String errorMsg() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  public String data() { int o = __offset(10); return o != 0 ? __string(o + bb_pos) : null; }

  public static int createCommonStringResponse(FlatBufferBuilder builder,
      int logIdOffset,
      int errorCode,
      int errorMsgOffset,
      int dataOffset) {
    builder.startObject(4);
    CommonStringResponse.addLogId(builder, logIdOffset);
    CommonStringResponse.addErrorCode(builder, errorCode);
    CommonStringResponse.addErrorMsg(builder, errorMsgOffset);
    // A dataOffset of 0 leaves data out, and data() then returns null.
    CommonStringResponse.addData(builder, dataOffset);
    return CommonStringResponse.endCommonStringResponse(builder);
  }

  public static void startCommonStringResponse(FlatBufferBuilder builder) { builder.startObject(4); }
  public static void addLogId(FlatBufferBuilder builder, int logIdOffset) { builder.addOffset(0, logIdOffset, 0); }
  public static void addErrorCode(FlatBufferBuilder builder, int errorCode) { builder.addInt(1, errorCode, 0); }
  public static void addErrorMsg(FlatBufferBuilder builder, int errorMsgOffset) { builder.addOffset(2, errorMsgOffset, 0); }
  public static void addData(FlatBufferBuilder builder, int dataOffset) { builder.addOffset(3, dataOffset, 0); }
  public static int endCommonStringResponse(FlatBufferBuilder builder) { return builder.endObject(); }
  public static void finishCommonStringResponseBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
}
