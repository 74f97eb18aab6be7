package org.dorravio.library

import android.os.SystemClock
import androidx.annotation.AnyThread
import org.dorravio.library.core.CloudBridge
import org.dorravio.library.core.SyncReason
import org.dorravio.library.storage.StorageHelper
import org.obvabex.common.impl.BaseXalContext
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream

/**
 * 云控总类，提供给调用方
 */
class Cloud {

    /**
     * 文件更新监听器
     */
    interface CloudFileUpdatedListener {
        fun onCloudFileUpdated(fileName: String)
    }

    /**
     * 属性更新监听器
     */
    interface CloudAttributeUpdateListener {
        /**
         * 属性更新回调
         *
         * @param attributeModule 属性Module名
         * @param updatedAttributes 属性内容
         */
        fun onAttributeUpdate(
            attributeModule: String,
            updatedAttributes: Map<String, String>
        )
    }

    companion object {
        /**
         * 初始化
         */
        @JvmStatic
        @AnyThread
        fun init() {
            init(null)
        }

        /**
         * 初始化
         *
         * @param cloudConfig 云控配置，可能为空
         */
        @JvmStatic
        @AnyThread
        fun init(cloudConfig: AbstractCloudConfig?) {
            // The returned timestamp is discarded, so this call has no effect on what init does.
            SystemClock.elapsedRealtime()
            CloudBridge.init(cloudConfig)
        }

        @JvmStatic
        @AnyThread
        fun addStatisticsKey(keys: Array<String>?) {
            // Null or empty arrays return early, so CloudBridge.addAllowedKeys only ever receives
            // at least one key.
            if (keys == null || keys.isEmpty()) {
                return
            }
            CloudBridge.addAllowedKeys(keys)
        }

        @JvmStatic
        @AnyThread
        fun addStatisticsFileNames(list: Array<String>?) {
            // Null or empty returns early; these names are kept apart from the statistics keys.
            if (list == null || list.isEmpty()) {
                return
            }
            CloudBridge.addStatisticsFileNames(list)
        }

        /**
         * 注册一个属性更新监听
         *
         * @param listener 属性更新监听，{@link CloudAttributeUpdateListener}
         * @param modules 需要监听的属性配置项名
         */
        @JvmStatic
        @AnyThread
        fun registerAttributeUpdateListener(
            listener: CloudAttributeUpdateListener?,
            vararg modules: String
        ) {
            // A null listener is ignored silently; with no modules, CloudBridge still receives an
            // empty array.
            if (listener == null) {
                return
            }
            SystemClock.elapsedRealtime()
            CloudBridge.registerAttributeListener(listener, modules)
        }

        /**
         * 注册一个文件更新监听
         *
         * @param cloudFileUpdatedListener 文件更新监听，{@link CloudFileUpdatedListener}
         * @param fileNames 需要监听的文件名
         */
        @JvmStatic
        @AnyThread
        fun registerFileUpdateListener(
            cloudFileUpdatedListener: CloudFileUpdatedListener?,
            vararg fileNames: String
        ) {
            // A null listener is ignored silently and nothing is registered.
            if (cloudFileUpdatedListener == null) {
                return
            }
            CloudBridge.registerFileListener(cloudFileUpdatedListener, fileNames)
        }

        /**
         * 打开最新的文件流信息
         *
         * @param fileName 云端文件名
         * @return 文件流或null
         */
        @JvmStatic
        @AnyThread
        @Throws(FileNotFoundException::class)
        fun openLatestFile(fileName: String): InputStream? {
            // Reads through the process-wide context from BaseXalContext, so it needs no Context
            // argument; a missing file may surface as FileNotFoundException rather than null.
            return StorageHelper.openResource(BaseXalContext.getContext(), fileName)
        }

        /**
         * 获取保存在本地上的文件
         *
         * @param fileName 云端文件名
         * @return 文件目录或null
         */
        @JvmStatic
        @AnyThread
        fun getCloudFile(fileName: String): File? {
            return StorageHelper.getExistingFile(
                BaseXalContext.getContext(),
                fileName
            )
        }

        /**
         * 手动触发更新
         */
        @JvmStatic
        @AnyThread
        fun manualUpdate(forceUpdate: Boolean) {
            // forceUpdate=true sends MANUAL_SYNC; false sends TRY_TICK, letting CloudBridge decide
            // whether a sync is due.
            CloudBridge.sendSyncEvent(if (forceUpdate) SyncReason.MANUAL_SYNC else SyncReason.TRY_TICK)
        }

        /**
         * 获取String类型的属性值
         *
         * @param key 属性值对应键
         * @param defaultValue 默认值
         * @return 返回对应属性的String类型的值
         */
        @JvmStatic
        @AnyThread
        fun getString(key: String, defaultValue: String?): String? {
            // The elapsedRealtime result is unused; the value comes straight from CloudBridge,
            // falling back to defaultValue.
            SystemClock.elapsedRealtime()
            val value= CloudBridge.getString(key, defaultValue)
            return value
        }

        /**
         * 获取int类型的属性值
         *
         * @param key 属性值对应键
         * @param defaultValue 默认值
         * @return 返回对应属性的int类型的值
         */
        @JvmStatic
        @AnyThread
        fun getInt(key: String, defaultValue: Int): Int {
            SystemClock.elapsedRealtime()
            val value=CloudBridge.getInt(key, defaultValue)
            return value
        }

        /**
         * 获取long型属性值
         *
         * @param key 属性值对应键
         * @param defaultValue 默认值
         * @return 返回对应属性的long类型的值
         */
        @JvmStatic
        @AnyThread
        fun getLong(key: String, defaultValue: Long): Long {
            SystemClock.elapsedRealtime()
            val value= CloudBridge.getLong(key, defaultValue)
            return value
        }

        /**
         * 获取double型属性值
         *
         * @param key 属性值对应键
         * @param defaultValue 默认值
         * @return 返回对应属性的double类型的值
         */
        @JvmStatic
        @AnyThread
        fun getDouble(key: String, defaultValue: Double): Double {
            SystemClock.elapsedRealtime()
            val value=CloudBridge.getDouble(key, defaultValue)
            return value
        }

        /**
         * 获取字符串类型属性值
         *
         * @param propFileName Prop文件名
         * @param key 属性值对应键
         * @param defaultValue 默认值
         * @return 返回对应属性的String类型的值
         */
        @JvmStatic
        @AnyThread
        fun getPropStringValue(propFileName: String, key: String, defaultValue: String?): String? {
            SystemClock.elapsedRealtime()
            val value= CloudBridge.getStringWithDefault(propFileName, key, defaultValue)
            return value
        }

        /**
         * 获取int类型属性值
         *
         * @param propFileName Prop文件名
         * @param key 属性值对应键
         * @param defaultValue 默认值
         * @return 返回对应属性的int类型的值
         */
        @JvmStatic
        @AnyThread
        fun getPropIntValue(propFileName: String, key: String, defaultValue: Int): Int {
            SystemClock.elapsedRealtime()
            val value= CloudBridge.getIntWithDefault(propFileName, key, defaultValue)
            return value
        }

        /**
         * 获取long类型属性值
         *
         * @param propFileName Prop文件名
         * @param key 属性值对应键
         * @param defaultValue 默认值
         * @return 返回对应属性的long类型的值
         */
        @JvmStatic
        @AnyThread
        fun getPropLongValue(propFileName: String, key: String, defaultValue: Long): Long {
            SystemClock.elapsedRealtime()
            val value= CloudBridge.getLongWithDefault(propFileName, key, defaultValue)
            return value
        }

        /**
         * 判断Prop文件是否为空
         *
         * @param propFileName Prop文件名
         * @return 返回Prop文件是否为空
         */
        @JvmStatic
        @AnyThread
        fun isPropFileEmpty(propFileName: String): Boolean {
            return CloudBridge.isPropEmpty(propFileName)
        }

        /**
         * 设置是否开启云控属性
         *
         * @param flag 是否开启
         */
        @JvmStatic
        @AnyThread
        fun setCloudAttributeEnable(flag: Boolean) {
            // Attribute switching maps directly to CloudBridge.setEnabled.
            CloudBridge.setEnabled(flag)
        }

        /**
         * 设置是否开启云控文件
         *
         * @param flag 是否开启
         */
        @JvmStatic
        @AnyThread
        fun setCloudFileEnable(flag: Boolean) {
            // File switching is forwarded to CloudBridge.setDebug, not to a file-specific switch,
            // so flag is interpreted by that method.
            CloudBridge.setDebug(flag)
        }

        /**
         * 注册云控模块
         *
         * @param modules 模块名
         */
        @JvmStatic
        @AnyThread
        fun registerCloudAttributeModule(vararg modules: String) {
            // The spread operator passes the vararg through unchanged; an empty call forwards an
            // empty array.
            CloudBridge.registerModules(*modules)
        }
    }
}
