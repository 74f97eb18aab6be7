/*
 * Configuration contract for the crash SDK, typed through ISdkConfig<CrashSdkOption>;
 * BaseCrashSdkOption supplies a full implementation.
 */
package org.dorralor.config;

import java.util.Collection;
import java.util.List;

import org.zalronor.crash.BaseCollector;
import org.zalronor.crash.HeraCrashConfig;
import org.dorralor.api.middleware.ISdkConfig;

/**
 * 异常捕捉配置类
 */
public interface CrashSdkOption extends ISdkConfig<CrashSdkOption> {

    /**
     * Whether debug events are enabled; BaseCrashSdkOption answers false.
     */
    boolean isDebugEventEnable();

    /**
     * 异常上报服务器地址,区分测试环境和线上环境
     */
    String getServerUrl(boolean testEnvironment);

    /**
     * 闪退上报前是否需要询问用户
     */
    boolean isConfirmUploadByAskUser();

    /**
     * 启用的异常捕捉功能
     */
    List<HeraCrashConfig.Feature> getEnabledFeature();

    /**
     * 注册自定义采集器给闪退捕捉使用
     */
    Collection<BaseCollector> getCustomCollectors();
}
