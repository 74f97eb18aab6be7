/*
 * Holds the settings a crash handler reads through AppEnvironment: app identity, the collector
 * list, the enabled features and the report server URL. The constructor registers three built-in
 * collectors, with the interceptor first, and enables six features. getAllCollectors later merges
 * these with a fresh BasicInfoCollector and one collector per enabled feature. Listener
 * registration goes through the interceptor collector, and the server host is resolved on first
 * use and then cached in serverHost.
 */
package org.zalronor.crash;

import android.app.Application;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import hera.sdk.AppEnvironment;
import hera.util.CommonUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.zalronor.crash.collector.ANRCollector;
import org.zalronor.crash.collector.ActivityTraceCollector;
import org.zalronor.crash.collector.BasicInfoCollector;
import org.zalronor.crash.collector.BuildPropCollector;
import org.zalronor.crash.collector.ConfigurationCollector;
import org.zalronor.crash.collector.DiskInfoCollector;
import org.zalronor.crash.collector.DisplayCollector;
import org.zalronor.crash.collector.InterceptorCollector;
import org.zalronor.crash.collector.LogcatCollector;
import org.zalronor.crash.collector.MemoryInfoCollector;
import org.zalronor.crash.collector.WindowTokenCollector;
import org.obvabex.common.XalContext;
import org.obvabex.common.impl.BaseXalContext;
import org.obvabex.common.utils.ProcessUtil;

@Deprecated
public class HeraCrashConfig implements AppEnvironment {
  public final String appLabel;
  public final String appCodeName;
  public final String appVersionName;
  public final boolean confirmUploadByAskUser;

  public Application application;
  public List<BaseCollector> collectors;
  public List<Feature> features;

  /**
   * The constructor always sets this to false, and isDebugEventEnable returns it; it is public, so
   * callers can change it.
   */
  public boolean mXAlexDebugEventEnable;
  /**
   * -1 marks an unknown value, which getVersionCode tries to resolve from the application.
   */
  public int versionCode;

  // Cached host of the crash report server
  public String serverHost;

  public enum Feature {
    LOGCAT,
    BUILD_PROP,
    CONFIGURATION,
    DISPLAY,
    MEMORY,
    SCREENSHOT,
    DISK,
    ANR,
  }

  public InterceptorCollector interceptorCollector;

  /**
   * Takes the application, name and version from BaseXalContext and asks the user before uploads.
   */
  public HeraCrashConfig() {
    this(
        BaseXalContext.getApplicationContext(),
        BaseXalContext.getAppName(),
        BaseXalContext.getVersionName(),
        BaseXalContext.getVersionCode(),
        true);
  }

  public HeraCrashConfig(
      Application application,
      String appLabel,
      String appVersionName,
      int versionCode,
      boolean confirmUploadByAskUser) {
    mXAlexDebugEventEnable = false;
    String packageName = application.getPackageName();
    this.appLabel = appLabel;
    this.appVersionName = appVersionName;
    this.appCodeName = packageName;
    this.confirmUploadByAskUser = confirmUploadByAskUser;
    this.versionCode = versionCode;

    initialize();

    // application is assigned after initialize(), so initialize cannot use it; it must be set
    // before the collectors below, which receive it.
    this.application = application;
    interceptorCollector = new InterceptorCollector();
    collectors = new ArrayList<>();
    collectors.add(interceptorCollector);

    collectors.add(new ActivityTraceCollector(this.application));
    collectors.add(new WindowTokenCollector(this.application));

    // MEMORY and SCREENSHOT start disabled; the list is a mutable copy so setFeatureEnable can
    // change it.
    features = new ArrayList<>(Arrays.asList(
        Feature.LOGCAT, Feature.BUILD_PROP, Feature.CONFIGURATION,
        Feature.DISPLAY, Feature.DISK, Feature.ANR));
  }

  private void initialize() {
  }

  @Nullable
  public static String safeGetChannelId(BasicInfoCollector.InfoProvider dateProvider) {
    try {
      return dateProvider.getChannelId();
    } catch (Throwable e) {
      e.printStackTrace();
      return null;
    }
  }

  @Nullable
  public static String safeGetClientId(BasicInfoCollector.InfoProvider dateProvider) {
    try {
      return dateProvider.getClientId();
    } catch (Throwable e) {
      e.printStackTrace();
      return null;
    }
  }

  @Override
  public int getVersionCode() {
    // Example: with versionCode -1, a resolved 42 is cached and returned; if resolution still
    // gives -1, the method returns 0 and the next call tries again.
    if (this.versionCode == -1) {
      this.versionCode = CommonUtils.getVersionCode(application);
    }
    return this.versionCode == -1 ? 0 : this.versionCode;
  }

  public final void setFeatureEnable(Feature feature, boolean enable) {
    // Enabling keeps the list free of duplicates; disabling removes one occurrence and ignores a
    // feature that is not present.
    if (enable) {
      if (features.contains(feature)) {
        return;
      }
      features.add(feature);
    } else {
      features.remove(feature);
    }
  }

  public final void addCustomCollector(BaseCollector collector) {
    collectors.add(collector);
  }

  public final void removeCustomCollector(BaseCollector collector) {
    // Collectors whose class lies in BasicInfoCollector's package, including the three built-ins
    // added in the constructor, cannot be removed; other collectors are removed by equals.
    if (collector
        .getClass()
        .getPackage()
        .equals(BasicInfoCollector.class.getPackage())) {
      return;
    }

    collectors.remove(collector);
  }

  @Override
  public final String getAppVersionName() {
    return appVersionName;
  }

  @Override
  public List<BaseCollector> getAllCollectors() {
    // A new list is built on each call, so BasicInfoCollector and the feature collectors are fresh
    // instances every time, appended after the configured collectors.
    ArrayList<BaseCollector> allCollectors = new ArrayList<>(collectors);
    allCollectors.add(new BasicInfoCollector(this.application, this));
    for (Feature feature : features) {
      try {
        allCollectors.add(createCollector(feature));
      } catch (Throwable ignored) {
      }
    }

    return Collections.unmodifiableList(allCollectors);
  }

  private BaseCollector createCollector(Feature feature) {
    switch (feature) {
      case LOGCAT:
        return new LogcatCollector();
      case BUILD_PROP:
        return new BuildPropCollector();
      case CONFIGURATION:
        return new ConfigurationCollector(this.application);
      case DISPLAY:
        return new DisplayCollector(this.application);
      case MEMORY:
        return new MemoryInfoCollector();
      case SCREENSHOT:
        throw new IllegalArgumentException("Not Implement");
      case DISK:
        return new DiskInfoCollector();
      case ANR:
        return new ANRCollector(this.application);
      default:
        return null;
    }
  }

  @Deprecated
  @Nullable
  public String onCreateCrashUrlHost() {
    // Chooses one of two encoded host names by the brand check and decodes the chosen one as UTF-8
    // text.
    if (BaseXalContext.isAPUSBrand()) {
      return new String(
          android.util.Base64.decode(
              "Y3Jhc2gxLmFwaS5hcHVzYXBwcy5jb20=",
              android.util.Base64.DEFAULT),
          Charset.forName("UTF-8"));
    } else {
      return new String(
          Base64.decode("YzEuc3ViY2RuLmNvbQ==", Base64.DEFAULT),
          Charset.forName("UTF-8"));
    }
  }

  @Override
  public Application getApplication() {
    return application;
  }

  @Override
  public String getAppLabel() {
    return appLabel;
  }

  @Override
  public String getAppPackageName() {
    return getApplication().getPackageName();
  }

  @Override
  public String getClientId() {
    return XalContext.getClientId();
  }

  @Override
  public String getChannelId() {
    return XalContext.getChannelId();
  }

  @Override
  public String getTimestamp() {
    // Whole seconds since the epoch as a decimal string; 12345678 ms becomes "12345".
    return String.valueOf(System.currentTimeMillis() / 1000);
  }

  @Override
  public String getServerUrl() {
    return String.format(
        Locale.US, "https://%s/report_v2.php", resolveServerHost());
  }

  private String resolveServerHost() {
    // A null or empty cached host triggers a new lookup; if onCreateCrashUrlHost returns null, the
    // next call looks up again.
    if (!TextUtils.isEmpty(this.serverHost)) {
      return this.serverHost;
    }
    return (this.serverHost = onCreateCrashUrlHost());
  }

  @Override
  public boolean isConfirmUploadByAskUser() {
    return confirmUploadByAskUser;
  }

  public final void registerHeraCrashListener(HeraCrashListener listener) {
    // Delegates to interceptorCollector; getHeraCrashListener reads the listener back through the
    // same object.
    interceptorCollector.setListener(listener);
  }

  public final HeraCrashListener getHeraCrashListener() {
    return interceptorCollector.getListener();
  }

  @Override
  public String getCurrentProcessName() {
    return ProcessUtil.getCurrentProcessName();
  }

  @Override
  public boolean isDebugEventEnable() {
    return mXAlexDebugEventEnable;
  }

  @Override
  public String toString() {
    return "";
  }
}
