/*
 * Decodes, or builds, the upload-status table that the server sends as the union result of an
 * upload response. The caller creates an instance and passes it to UploadResponse.result, which
 * calls __init with the table position. Each getter then reads its field through the vtable.
 */
package alex.protocol;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * Upload result and the thresholds the server hands back; read as the union of {@link UploadResponse}.
 */
public final class UploadStatus extends Table {
  /**
   * Points this object at a table in the buffer; the getters read nothing until it has been
   * called.
   */
  public UploadStatus __init(int _i, java.nio.ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  /**
   * Slots follow 4 + 2 × field id: successful (id 0) at 4, maxEventCount at 6,
   * nextDayUploadPercent at 8, then the three flags at 10, 12 and 14. Any non-zero byte counts as
   * true.
   */
  public boolean successful() { int o = __offset(4); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  /**
   * An absent field reads as 0, the same as a stored 0, because the writer skips values that equal
   * the default.
   */
  public int maxEventCount() { int o = __offset(6); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int nextDayUploadPercent() { int o = __offset(8); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public boolean enableInnerEvent() { int o = __offset(10); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  public boolean enableExtendedBasicParameters() { int o = __offset(12); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  public boolean enableScreenOnOffCount() { int o = __offset(14); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }

  public static int createUploadStatus(FlatBufferBuilder builder,
      boolean successful,
      int maxEventCount,
      int nextDayUploadPercent,
      boolean enableInnerEvent,
      boolean enableExtendedBasicParameters,
      boolean enableScreenOnOffCount) {
    // The two ints are added before the four booleans so that the ints stay 4-byte aligned.
    builder.startObject(6);
    builder.addInt(2, nextDayUploadPercent, 0);
    builder.addInt(1, maxEventCount, 0);
    builder.addBoolean(5, enableScreenOnOffCount, false);
    builder.addBoolean(4, enableExtendedBasicParameters, false);
    builder.addBoolean(3, enableInnerEvent, false);
    builder.addBoolean(0, successful, false);
    return builder.endObject();
  }
}
