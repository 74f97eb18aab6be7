package alex.protocol;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * Extended basic info: system, host and network tables plus the AES-encrypted common content.
 */
public final class ExtendedInfo extends Table {
  public static int createExtendedInfo(FlatBufferBuilder builder,
      int systemOffset,
      int hostOffset,
      int networkOffset,
      int encryptedContentOffset) {
    builder.startObject(4);
    builder.addOffset(3, encryptedContentOffset, 0);
    builder.addOffset(2, networkOffset, 0);
    builder.addOffset(1, hostOffset, 0);
    builder.addOffset(0, systemOffset, 0);
    return builder.endObject();
  }
}
