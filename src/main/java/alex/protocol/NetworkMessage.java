/*
 * Serialises the network part of the extended info, which holds an interface name, VPN and proxy
 * flags, a reserved string and a network type.
 */
package alex.protocol;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * Network fields of the extended basic info.
 */
public final class NetworkMessage extends Table {
  public static int createNetworkMessage(FlatBufferBuilder builder,
      int interfaceNameOffset,
      boolean isVpn,
      boolean isProxy,
      int reservedOffset,
      int networkType) {
    // The int and the offsets go before the booleans to limit padding, and a false flag or 0 type
    // is not stored.
    builder.startObject(5);
    builder.addInt(4, networkType, 0);
    builder.addOffset(3, reservedOffset, 0);
    builder.addOffset(0, interfaceNameOffset, 0);
    builder.addBoolean(2, isProxy, false);
    builder.addBoolean(1, isVpn, false);
    return builder.endObject();
  }
}
