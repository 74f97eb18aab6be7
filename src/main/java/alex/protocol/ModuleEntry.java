package alex.protocol;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * One module of an upload: its name and where its body lies in the concatenated module bodies.
 */
public final class ModuleEntry extends Table {
  public static int createModuleEntry(FlatBufferBuilder builder,
      int nameOffset,
      int offset,
      int length,
      boolean encrypted) {
    builder.startObject(4);
    builder.addInt(2, length, 0);
    builder.addInt(1, offset, 0);
    builder.addOffset(0, nameOffset, 0);
    builder.addBoolean(3, encrypted, false);
    return builder.endObject();
  }
}
