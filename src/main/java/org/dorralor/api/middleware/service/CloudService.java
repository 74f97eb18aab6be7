/*
 * Contract for reading typed values by key, either from attribute modules or from named prop
 * files, with each read taking a caller-supplied default. Module names are registered separately,
 * and listeners subscribe per module to receive updates.
 */
package org.dorralor.api.middleware.service;

import java.util.Map;

public interface CloudService {

    /**
     * 设置是否开启属性策略
     */
    void setAttributeEnable(boolean isEnable);

    /**
     * 获取String值
     */
    String getString(String key, String defaultValue);

    /**
     * 获取int值
     */
    int getInt(String key, int defaultValue);

    /**
     * 获取long
     */
    long getLong(String key, long defaultValue);

    /**
     * 获取double
     */
    double getDouble(String key, double defaultValue);

    /**
     * 注册属性模块名称
     */
    void registerAttributeModuleNames(String... moduleNames);

    /**
     * 注册属性监听
     */
    void registerAttributeUpdateListener(AttributeUpdateListener listener, String... moduleNames);

    /**
     * 获取prop文件String值
     */
    String getPropString(String fileName, String key, String defaultValue);

    /**
     * 获取prop文件int值
     */
    int getPropInt(String fileName, String key, int defaultValue);

    /**
     * 获取prop文件long值
     */
    long getPropLong(String fileName, String key, long defaultValue);

    /**
     * Checks a prop file by name; this is separate from the typed prop getters, which still need
     * their own defaults.
     */
    boolean isPropFileEmpty(String fileName);

    /**
     * Switch for prop file use, the counterpart of setAttributeEnable for attribute strategies.
     */
    void setFileEnable(boolean enable);

    /**
     * Callback receiving one module's name with its attributes as a map of string keys to string
     * values.
     */
    interface AttributeUpdateListener {
        void onAttributeUpdate(String moduleName, Map<String, String> attributes);
    }
}
