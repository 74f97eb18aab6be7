/*
 * Reads and builds a FlatBuffers table with a float rate in slot 0 and a vector of 16-bit weights
 * in slot 1. The weights vector must be built with createWeightsVector before the table is
 * started; its offset is then added in slot 1. Readers fetch elements by index through weights(j),
 * using weightsLength() as the bound.
 */
package solsatec.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** FlatBuffers table ScoredEntry: fields in slot order refreshRate:float, weights:[short]. */
public final class ScoredEntry extends Table {
  public static ScoredEntry getRootAsScoredEntry(ByteBuffer _bb) { return getRootAsScoredEntry(_bb, new ScoredEntry()); }
  public static ScoredEntry getRootAsScoredEntry(ByteBuffer _bb, ScoredEntry obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public ScoredEntry __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  /**
   * A missing rate reads as 0.0f, the same default that addRefreshRate skips writing. A stored
   * 0.0f therefore reads the same as an absent field.
   */
  public float refreshRate() { int o = __offset(4); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public int weightsLength() { int o = __offset(6); return o != 0 ? __vector_len(o) : 0; }
  /**
   * __vector(o) gives the first element's position, and each short takes 2 bytes, so j = 3 reads
   * at start + 6. j is not checked here, so callers keep it below weightsLength().
   */
  public short weights(int j) { int o = __offset(6); return o != 0 ? bb.getShort(__vector(o) + j * 2) : 0; }

  public static int createScoredEntry(FlatBufferBuilder builder,
      float refreshRate,
      int weightsOffset) {
    builder.startObject(2);
    ScoredEntry.addRefreshRate(builder, refreshRate);
    ScoredEntry.addWeights(builder, weightsOffset);
    return ScoredEntry.endScoredEntry(builder);
  }

  public static void startScoredEntry(FlatBufferBuilder builder) { builder.startObject(2); }
  /**
   * A rate equal to the 0.0f default is left out of the buffer.
   */
  public static void addRefreshRate(FlatBufferBuilder builder, float refreshRate) { builder.addFloat(0, refreshRate, 0.0f); }
  public static void addWeights(FlatBufferBuilder builder, int weightsOffset) { builder.addOffset(1, weightsOffset, 0); }
  /**
   * Elements are pushed from last to first because the builder grows downward, which leaves
   * data[0] at the lowest address. The arguments are element size 2, element count and alignment
   * 2. An empty array still yields a zero-length vector with a real offset.
   */
  public static int createWeightsVector(FlatBufferBuilder builder, short[] data) { builder.startVector(2, data.length, 2); for (int i = data.length - 1; i >= 0; i--) builder.addShort(data[i]); return builder.endVector(); }
  public static int endScoredEntry(FlatBufferBuilder builder) { return builder.endObject(); }
  public static void finishScoredEntryBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
}
