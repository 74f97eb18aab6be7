/*
 * Serialises one key/value status entry as a FlatBuffers table of two string offsets, which must
 * be created in the builder beforehand.
 */
package alex.buffers;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * One status entry of the ALEX_STATES module.
 */
public final class KeyValueEntry extends Table {
  public static int createKeyValueEntry(FlatBufferBuilder builder,
      int keyOffset,
      int valueOffset) {
    builder.startObject(2);
    builder.addOffset(1, valueOffset, 0);
    builder.addOffset(0, keyOffset, 0);
    return builder.endObject();
  }
}
