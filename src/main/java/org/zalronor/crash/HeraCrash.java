package org.zalronor.crash;

import android.app.Application;
import android.content.Context;

import hera.crashstore.CrashFileManager;
import hera.crashstore.CrashHandler;
import hera.crashstore.CrashPrefs;

import java.util.Set;

import org.obvabex.common.impl.BaseXalContext;

public final class HeraCrash {
  /**
   * 使用默认配置初始化HeraCrash。
   * <p>创建默认的{@link HeraCrashConfig}（请查看{@link HeraCrashConfig#HeraCrashConfig()}），
   * 并调用{@link HeraCrash#init(Application, HeraCrashConfig)}。
   */
  public static void init() {
    // The application comes from BaseXalContext, so that context must be ready first.
    init(BaseXalContext.getApplicationContext(), new HeraCrashConfig());
  }

  /**
   * 使用指定配置初始化HeraCrash。
   * @param application   Application
   * @param config  {@link HeraCrashConfig}配置
   */
  public static void init(Application application, HeraCrashConfig config) {
    // The application argument is not used here. Only config is passed on.
    CrashHandler.installIfNotUploadProcess(config);
  }

  /**
   * 判断最近是否有崩溃信息
   * @param context   Context
   * @return true if crashes recently.
   */
  public static boolean hasRecentCrash(Context context) {
    return CrashHandler.isCrashTooFrequent(context);
  }

  /**
   * 传入自定义异常数据
   * @param throwable 自定义异常数据
   */
  public static void silentUploadThrowable(Throwable throwable) {
    // Reports the throwable without a crash taking place.
    CrashHandler.reportNative(throwable);
  }

  public static void customUpload(Set<CustomCollector> customCollectors) {
    CrashHandler.uploadCustomCollectors(customCollectors);
  }

  /**
   * Does nothing.
   */
  public static void shutdown() {
  }

  /**
   * 用户判断当前进程是否为崩溃监控所运行在的进程。
   * @return true则运行日志收集时所在进程
   */
  @Deprecated
  public static boolean isCrashGuardProcess() {
    // Passes null as the current process name.
    return isCrashGuardProcess(null);
  }

  /**
   * 用户判断当前进程是否为崩溃监控所运行在的进程。
   * @return true则运行日志收集时所在进程
   */
  public static boolean isCrashGuardProcess(String current) {
    return CrashHandler.isUploadProcess(current);
  }

  /**
   * 获取先前保存的崩溃时间。
   * @param context   Context
   * @return  上一次崩溃的时间
   */
  public static long getLastCrashTime(Context context) {
    return CrashHandler.getLastCrashTime(context);
  }

  /** 获取日志压缩包尺寸限制配置 */
  public static int getArchiveZipSizeLimit() {
    // Returns the maximum file count, not a byte size.
    return CrashFileManager.getMaxFileCount();
  }

  /** 设置崩溃日志文件个数限制 */
  public static void setArchiveZipSizeLimit(int count) {
    CrashFileManager.setMaxFileCount(count);
  }

  /** 获取日志压缩包的时长 */
  public static long getArchiveZipTimeLimit() {
    return CrashFileManager.getMaxFileAge();
  }

  /** 设置崩溃日志文件最长保留时长 */
  public static void setArchiveZipTimeLimit(long time) {
    // Sets the maximum file age. The unit is whatever CrashFileManager uses.
    CrashFileManager.setMaxFileAge(time);
  }

  /** 缓存 Crash SDK 协议已同意的状态 */
  public static void applyHeraPrivacyAgreed(Context context, boolean agreed) {
    CrashPrefs.setPrivacyAgreedApply(context, agreed);
  }

  /** 判断 Crash SDK协议是否有同意过 */
  public static boolean isHeraPrivacyAgreed(Context context) {
    return CrashPrefs.isPrivacyAgreed(context);
  }
}
