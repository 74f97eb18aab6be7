/*
 * Bit set that chooses which device and app fields are turned on, stored in one long. Each FIELD_
 * constant is a single distinct bit, so fields combine with OR. The add and remove methods change
 * the instance in place and return it, so calls can be chained. The factories give a set with
 * nothing on or a set with every bit below the sign bit on.
 */
package org.galsatia;

public class ZeusFieldFlags {

  //可以通过修改 flags 字段，开启或关闭单独的字段。

  public static final int FIELD_ANDROID_ID = 0x2;
  public static final int FIELD_IS_VPN = 0x4;
  public static final int FIELD_IS_PROXY = 0x8;
  public static final int FIELD_NETWORK_TYPE = 0x10;
  public static final int FIELD_IS_PAD = 0x20;
  public static final int FIELD_ELAPSED_REALTIME = 0x40;
  public static final int FIELD_GP_VERSION = 0x80;
  public static final int FIELD_SIG_HASH = 0x200;
  public static final int FIELD_GMS_VERSION = 0x100;
  public static final int FIELD_INSTALL_SOURCE = 0x400;
  public static final int FIELD_IS_SYSTEM = 0x800;
  public static final int FIELD_SDK_LEVEL = 0x1000;
  public static final int FIELD_OS_VERSION = 0x2000;
  public static final int FIELD_MANUFACTURER = 0x8000;
  public static final int FIELD_MODEL = 0x10000;
  public static final int FIELD_APP_ID = 0x4000;
  public static final int FIELD_GAID = 0x20000;
  public static final int FIELD_INSTALL_NON_MARKET_APPS = 0x40000;


  /**
   * One shared instance with flags 0. add and remove calls on it change it for every holder.
   */
  public static final ZeusFieldFlags DEFAULT = createDefaultFlags();
  public long flags;

  public ZeusFieldFlags(long flags) {
    this.flags = flags;
  }

  // 启用所有特性
  public static ZeusFieldFlags createAllIncludeFlags() {
    // Long.MAX_VALUE sets every bit except the sign bit, which covers every int constant above.
    return new ZeusFieldFlags(Long.MAX_VALUE);
  }

  // 禁用所有特性
  public static ZeusFieldFlags getAllExcludeFlags() {
    return new ZeusFieldFlags(0);
  }

  // 设置默认的特性
  public static ZeusFieldFlags createDefaultFlags() {
    return getAllExcludeFlags();
  }

  public ZeusFieldFlags addField(int flag) {
    flags |= flag;
    return this;
  }

  public ZeusFieldFlags removeField(int flag) {
    // ~flag is a negative int, and sign extension to long fills the high bits with 1s. So 0x4
    // clears only bit 0x4.
    flags &= ~flag;
    return this;
  }

  public ZeusFieldFlags addFeature(int featureId) {
    flags |= featureId;
    return this;
  }

  /**
   * The test needs every bit of the mask. With flags 0x6, supportField(0x2) is true but
   * supportField(0xC) is false, because 0x8 is not set.
   */
  public boolean supportField(int field) {
    return (flags & field) == field;
  }
}
