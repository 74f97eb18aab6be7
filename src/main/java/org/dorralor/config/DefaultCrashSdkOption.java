package org.dorralor.config;

/**
 * 异常捕捉服务的默认配置
 *
 */
public class DefaultCrashSdkOption extends BaseCrashSdkOption {
}
