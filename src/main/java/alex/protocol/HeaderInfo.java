/*
 * Serialises the upload header, which carries the SDK level, package, version, channel and id
 * strings, as an eight-field FlatBuffers table.
 */
package alex.protocol;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * Header of an upload: SDK level, package, version, channel and ids.
 */
public final class HeaderInfo extends Table {
  public static int createHeaderInfo(FlatBufferBuilder builder,
      int sdkInt,
      int packageNameOffset,
      int versionNameOffset,
      int versionCode,
      int channelIdOffset,
      int androidIdOffset,
      int clientIdOffset,
      int ocidOffset) {
    // An sdkInt or versionCode of 0, or an offset of 0, equals the default and is left out, and
    // readers then get 0 back. The 4-byte fields all share one size, so their order here only
    // follows the ids downwards.
    builder.startObject(8);
    builder.addOffset(7, ocidOffset, 0);
    builder.addOffset(6, clientIdOffset, 0);
    builder.addOffset(5, androidIdOffset, 0);
    builder.addOffset(4, channelIdOffset, 0);
    builder.addInt(3, versionCode, 0);
    builder.addOffset(2, versionNameOffset, 0);
    builder.addOffset(1, packageNameOffset, 0);
    builder.addInt(0, sdkInt, 0);
    return builder.endObject();
  }
}
