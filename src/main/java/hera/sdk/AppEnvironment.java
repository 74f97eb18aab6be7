package hera.sdk;

import android.app.Application;

import java.util.List;

import org.zalronor.crash.BaseCollector;
import org.zalronor.crash.collector.BasicInfoCollector;

/**
 * What the crash handler needs to know about the app it guards.
 */
public interface AppEnvironment extends BasicInfoCollector.InfoProvider {

    int getVersionCode();

    List<BaseCollector> getAllCollectors();

    Application getApplication();

    String getAppLabel();

    String getAppPackageName();

    String getServerUrl();

    boolean isConfirmUploadByAskUser();

    String getCurrentProcessName();

    boolean isDebugEventEnable();
}
