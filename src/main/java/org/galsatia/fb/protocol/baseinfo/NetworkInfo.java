/*
 * Reads and writes a FlatBuffers table of one string, two bools and two ints. The string is
 * created before the table is opened; createNetworkInfo then adds it along with the scalars. A
 * caller can do the same through startNetworkInfo, the add methods and endNetworkInfo. After
 * finishNetworkInfoBuffer the bytes go to getRootAsNetworkInfo, where a missing bool reads false,
 * a missing int 0 and a missing string null.
 */
package org.galsatia.fb.protocol.baseinfo;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** FlatBuffers table NetworkInfo: fields in slot order networkInterface:string, isVpn:bool, isProxy:bool, ipAlloc:int, networkType:int. */
public final class NetworkInfo extends Table {
  public static NetworkInfo getRootAsNetworkInfo(ByteBuffer _bb) { return getRootAsNetworkInfo(_bb, new NetworkInfo()); }
  public static NetworkInfo getRootAsNetworkInfo(ByteBuffer _bb, NetworkInfo obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public NetworkInfo __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public String networkInterface() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * One byte is read, and any nonzero value counts as true.
   */
  public boolean isVpn() { int o = __offset(6); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  public boolean isProxy() { int o = __offset(8); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  public int ipAlloc() { int o = __offset(10); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int networkType() { int o = __offset(12); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

  public static int createNetworkInfo(FlatBufferBuilder builder,
      int networkInterfaceOffset,
      boolean isVpn,
      boolean isProxy,
      int ipAlloc,
      int networkType) {
    // The string offset and the ints (4 bytes each) are added before the bools (1 byte each) to
    // keep padding small.
    builder.startObject(5);
    NetworkInfo.addNetworkInterface(builder, networkInterfaceOffset);
    NetworkInfo.addIpAlloc(builder, ipAlloc);
    NetworkInfo.addNetworkType(builder, networkType);
    NetworkInfo.addIsVpn(builder, isVpn);
    NetworkInfo.addIsProxy(builder, isProxy);
    return NetworkInfo.endNetworkInfo(builder);
  }

  public static void startNetworkInfo(FlatBufferBuilder builder) { builder.startObject(5); }
  public static void addNetworkInterface(FlatBufferBuilder builder, int networkInterfaceOffset) { builder.addOffset(0, networkInterfaceOffset, 0); }
  /**
   * false equals the default and is not stored, and isVpn() reads a missing field as false anyway.
   */
  public static void addIsVpn(FlatBufferBuilder builder, boolean isVpn) { builder.addBoolean(1, isVpn, false); }
  public static void addIsProxy(FlatBufferBuilder builder, boolean isProxy) { builder.addBoolean(2, isProxy, false); }
  public static void addIpAlloc(FlatBufferBuilder builder, int ipAlloc) { builder.addInt(3, ipAlloc, 0); }
  public static void addNetworkType(FlatBufferBuilder builder, int networkType) { builder.addInt(4, networkType, 0); }
  public static int endNetworkInfo(FlatBufferBuilder builder) { return builder.endObject(); }
  public static void finishNetworkInfoBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
}
