/*
 * Builds the root table of a state list, whose one field points at a vector of entry tables that
 * were finished in the builder first.
 */
package alex.buffers;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * Root of the ALEX_STATES module: the list of key/value entries.
 */
public final class StateList extends Table {
  public static int createStateList(FlatBufferBuilder builder,
      int valuesOffset) {
    builder.startObject(1);
    builder.addOffset(0, valuesOffset, 0);
    return builder.endObject();
  }

  /**
   * Adds the offsets from last to first because the builder writes backwards, so data[0] ends up
   * first in the finished vector.
   */
  public static int createValuesVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
}
