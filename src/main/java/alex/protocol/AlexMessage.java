/*
 * Builds the root table of an upload header from an encryption-info table and a vector of
 * module-entry tables. Both must be finished before createAlexMessage starts its table, because
 * the builder cannot nest one table inside another.
 */
package alex.protocol;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * Root of an upload header: the encryption info and the module entries.
 */
public final class AlexMessage extends Table {
  public static int createAlexMessage(FlatBufferBuilder builder,
      int encryptionInfoOffset,
      int modulesOffset) {
    builder.startObject(2);
    builder.addOffset(1, modulesOffset, 0);
    builder.addOffset(0, encryptionInfoOffset, 0);
    return builder.endObject();
  }

  /**
   * The loop runs backwards because the builder fills its buffer from the end, so this keeps the
   * modules in array order.
   */
  public static int createModulesVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
}
