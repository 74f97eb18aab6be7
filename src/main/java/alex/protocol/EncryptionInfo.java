package alex.protocol;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * How the encrypted modules are sealed: the RSA-wrapped AES key and the IV, both Base64.
 */
public final class EncryptionInfo extends Table {
  public static int createEncryptionInfo(FlatBufferBuilder builder,
      byte mode,
      byte type,
      int keyOffset,
      byte keyVersion,
      int ivOffset) {
    builder.startObject(5);
    builder.addOffset(4, ivOffset, 0);
    builder.addOffset(2, keyOffset, 0);
    builder.addByte(3, keyVersion, 0);
    builder.addByte(1, type, 0);
    builder.addByte(0, mode, 0);
    return builder.endObject();
  }
}
