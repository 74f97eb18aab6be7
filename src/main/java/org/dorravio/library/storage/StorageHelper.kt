/*
 * Resolves resource files from the app's private files directory, falling back to bundled assets.
 * It also removes cache entry keys from the SharedPreferences files named in StringTable.values.
 */
package org.dorravio.library.storage

import android.content.Context
import android.os.Build
import org.dorravio.library.cache.model.CacheEntry
import org.dorravio.library.core.StringTable
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

object StorageHelper {

    /**
     * 缓存数据存储在目录。
     */
    @JvmStatic
    fun getFilesDir(context: Context): File = context.filesDir

    /**
     * 返回存储目录下已存在的文件，不存在时返回 null。
     */
    @JvmStatic
    fun getExistingFile(context: Context, fileName: String): File? {
        // 文件存放在应用的私有目录下 /dat/dat/包名/files/下
        val filesDir = getFilesDir(context)
        val file = File(filesDir, fileName)
        return if (file.exists()) file else null
    }

    /**
     * 优先读取存储目录下的资源，其次从 Assets 中读取。
     */
    @JvmStatic
    fun openResource(context: Context, fileName: String): InputStream? {
        // A copy in filesDir takes precedence over the asset of the same name. If the asset is
        // also missing, the IOException is swallowed and null is returned. The caller must close
        // the returned stream.
        val saved = getExistingFile(context, fileName)
        if (saved != null) {
            return FileInputStream(saved)
        } else {
            try {
                return context.assets.open(fileName)
            } catch (e: IOException) {
            }
        }

        return null
    }

    /**
     * For each entry, scans the preference files in StringTable.values order and removes the key
     * from the first file that contains it. The same key in a later file is left in place. Empty
     * files are deleted along the way on API 24 (N) and above, and left as they are on older
     * versions.
     */
    @JvmStatic
    fun clearPreferences(context: Context, list: List<CacheEntry>) {
        for (item in list) {
            val key = item.key

            for (name in StringTable.values) {
                val preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
                val all = preferences.getAll()
                if (all.isEmpty()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        context.deleteSharedPreferences(name)
                    }

                } else {
                    if (preferences.contains(key)) {
                        preferences.edit().remove(key).commit()
                        break
                    }
                }
            }
        }
    }

}
