/*
 * Single shared gateway to the cache database: initialize builds four table schemas and a helper
 * for a database named "cdb", and every other member opens a database through that helper before
 * doing its work. Until initialize has run, or whenever opening fails, reads fall back to an empty
 * list, an empty map, null or 0, and writes do nothing. Most reads and writes are passed to the
 * DAO class for a table. A few bulk resets and deletes run SQL directly on a DAO's database, and
 * some of them lock on that DAO's class. The only shared state is the helper and the schema list.
 */
package org.dorravio.library.store

import android.content.ContentValues
import org.dorravio.library.cache.dao.BaseDao
import org.dorravio.library.cache.dao.EntryDao
import org.dorravio.library.cache.dao.ModuleDao
import org.dorravio.library.cache.dao.PluginDao
import org.dorravio.library.cache.dao.ResourceDao
import org.dorravio.library.cache.model.CacheEntry
import org.dorravio.library.cache.model.FileRecord
import org.dorravio.library.cache.model.ModuleRecord
import org.dorravio.library.cache.model.PluginInfo
import org.dorravio.library.store.schema.AttributeTable
import org.dorravio.library.store.schema.DbTable
import org.dorravio.library.store.schema.KeyValueTable
import org.dorravio.library.store.schema.MetaTable
import org.dorravio.library.store.schema.ResourceTable
import org.dorravio.library.storage.StorageHelper
import org.obvabex.common.impl.BaseXalContext

/**
 * 数据库操作管理类
 */
object CacheDatabaseManager {
    /**
     * Null until initialize runs; each member copies it to a local once, so the null check and the
     * later use see the same value.
     */
    private var helper: CacheDatabaseHelper? = null
    /**
     * Filled by initialize and passed to the helper, which creates these tables on first open and
     * walks them on upgrade.
     */
    private val tables = ArrayList<DbTable>()

    /**
     * An empty list comes back both when there are no modules and when no database is available.
     */
    val entries: List<ModuleRecord>?
        get() {
            val dbHelper = helper
            if (dbHelper != null) {
                val dbWriter = dbHelper.openReadableDatabase()
                if (dbWriter != null) {
                    return ModuleDao(dbWriter).queryAll()
                }
            }
            return ArrayList<ModuleRecord>()
        }

    val keys: List<PluginInfo>?
        get() {
            val dbHelper = helper
            if (dbHelper != null) {
                val dbWriter = dbHelper.openReadableDatabase()
                if (dbWriter != null) {
                    return PluginDao(dbWriter).queryAll()
                }
            }
            return ArrayList<PluginInfo>()
        }

    /**
     * Unlike entries and keys, this falls back to null rather than an empty list when no database
     * is available.
     */
    val allItems: List<FileRecord>?
        get() {
            val dbHelper = helper
            if (dbHelper != null) {
                val dbWriter = dbHelper.openReadableDatabase()
                if (dbWriter != null) {
                    return ResourceDao(dbWriter).queryAll()
                }
            }
            return null
        }

    /**
     * Uses the same null fallback as allItems; ResourceDao.queryUnsynced decides which records
     * count as unsynced.
     */
    val unsyncedItems: List<FileRecord>?
        get() {
            val dbHelper = helper
            if (dbHelper != null) {
                val dbWriter = dbHelper.openReadableDatabase()
                if (dbWriter != null) {
                    return ResourceDao(dbWriter).queryUnsynced()
                }
            }
            return null
        }

    /**
     * Must run before any other member is used; the order of the adds is the order in which tables
     * are created and upgraded.
     */
    fun initialize() {
        tables.add(MetaTable())
        tables.add(KeyValueTable())
        tables.add(AttributeTable())
        tables.add(ResourceTable())
        helper = CacheDatabaseHelper(tables, "cdb")
    }

    fun saveEntries(entries: List<ModuleRecord>) {
        val dbHelper = helper
        if (dbHelper != null) {
            val dbWriter = dbHelper.openWritableDatabase()
            if (dbWriter != null) {
                ModuleDao(dbWriter).upsertAll(entries)
            }
        }
    }

    fun deleteEntries(entries: List<ModuleRecord>) {
        val dbHelper = helper
        if (dbHelper != null) {
            val dbWriter = dbHelper.openWritableDatabase()
            if (dbWriter != null) {
                ModuleDao(dbWriter).deleteAll(entries)
            }
        }
    }

    fun updateSyncTimes(entries: List<ModuleRecord>) {
        val dbHelper = helper
        if (dbHelper != null) {
            val dbWriter = dbHelper.openWritableDatabase()
            if (dbWriter != null) {
                ModuleDao(dbWriter).updateSyncTime(entries)
            }
        }
    }

    /**
     * The same entries go to StorageHelper.clearPreferences only after the upsert, and only when
     * the database opened.
     */
    fun saveFileInfos(fileInfos: List<CacheEntry>) {
        val dbHelper = helper
        if (dbHelper != null) {
            val dbWriter = dbHelper.openWritableDatabase()
            if (dbWriter != null) {
                EntryDao(dbWriter).upsertAll(fileInfos)
                StorageHelper.clearPreferences(BaseXalContext.getContext(), fileInfos)
            }
        }
    }

    /**
     * As in saveFileInfos, preferences are cleared for the removed entries only when the database
     * could be opened.
     */
    fun deleteFileInfos(invalid: List<CacheEntry>) {
        val dbHelper = helper
        if (dbHelper != null) {
            val dbWriter = dbHelper.openWritableDatabase()
            if (dbWriter != null) {
                EntryDao(dbWriter).deleteAll(invalid)
                StorageHelper.clearPreferences(BaseXalContext.getContext(), invalid)
            }
        }
    }

    /**
     * The map is passed unchanged to EntryDao.incrementCounts; saveCounters does the same against
     * ResourceDao.
     */
    fun saveVersions(versions: Map<String, Int>) {
        val dbHelper = helper
        if (dbHelper != null) {
            val dbWriter = dbHelper.openWritableDatabase()
            if (dbWriter != null) {
                EntryDao(dbWriter).incrementCounts(versions)
            }
        }
    }

    /**
     * Starts as null, so a missing database and a missing key both return null.
     */
    fun queryValue(key: String): String? {
        var fileData: String? = null
        val dbHelper = helper
        if (dbHelper != null) {
            val dbWriter = dbHelper.openReadableDatabase()
            if (dbWriter != null) {
                fileData = EntryDao(dbWriter).getValue(key)
            }
        }
        return fileData
    }

    fun saveKeys(keys: List<PluginInfo>) {
        val dbHelper = helper
        if (dbHelper != null) {
            val dbWriter = dbHelper.openWritableDatabase()
            if (dbWriter != null) {
                PluginDao(dbWriter).replaceAll(keys)
            }
        }
    }

    fun saveItems(items: List<FileRecord>) {
        val dbHelper = helper
        if (dbHelper != null) {
            val dbWriter = dbHelper.openWritableDatabase()
            if (dbWriter != null) {
                ResourceDao(dbWriter).insertOrUpdateAll(items)
            }
        }
    }

    fun saveItem(info: FileRecord) {
        val dbHelper = helper
        if (dbHelper != null) {
            val dbWriter = dbHelper.openWritableDatabase()
            if (dbWriter != null) {
                ResourceDao(dbWriter).insertOrUpdate(info)
            }
        }
    }

    fun saveCounters(counters: Map<String, Int>) {
        val dbHelper = helper
        if (dbHelper != null) {
            val dbWriter = dbHelper.openWritableDatabase()
            if (dbWriter != null) {
                ResourceDao(dbWriter).incrementCounts(counters)
            }
        }
    }

    // 本地配置版本控制重置，版本都是0
    fun resetVersions() {
        val dbHelper = helper
        if (dbHelper != null) {
            val dbWriter = dbHelper.openWritableDatabase()
            if (dbWriter != null) {
                // Two separate updates with no where clause set v_c to 0 on every row of table f
                // and then of table a. Each update holds its own DAO class lock, and because each
                // failure is caught separately, a failure in the first does not stop the second.
                val resourceDao: BaseDao = ResourceDao(dbWriter)
                try {
                    synchronized(ResourceDao::class.java) {
                        val values = ContentValues()
                        values.put("v_c", 0)
                        resourceDao.database.update("f", values, null, null)
                    }
                } catch (e: Exception) {
                    // ignored
                }
                val entryDao: BaseDao = EntryDao(dbWriter)
                try {
                    synchronized(EntryDao::class.java) {
                        val values = ContentValues()
                        values.put("v_c", 0)
                        entryDao.database.update("a", values, null, null)
                    }
                } catch (e: Exception) {
                    // ignored
                }
            }
        }
    }

    fun queryAttributes(
        attributeModuleName: String,
        version: Long
    ): Map<String, String> {
        // Returns an empty HashMap when no database is available; version is passed to
        // EntryDao.getValuesByModule unchanged.
        val dbHelper = helper
        if (dbHelper != null) {
            val dbWriter = dbHelper.openReadableDatabase()
            if (dbWriter != null) {
                return EntryDao(dbWriter).getValuesByModule(
                    attributeModuleName,
                    version
                )
            }
        }
        return HashMap()
    }

    /**
     * Returns null rather than an empty list when the database cannot be opened.
     */
    fun queryRecords(): List<CacheEntry.EntryParcel>? {
        val dbHelper = helper
        if (dbHelper != null) {
            val dbWriter = dbHelper.openReadableDatabase()
            if (dbWriter != null) {
                return EntryDao(dbWriter).getTopEntries()
            }
        }
        return null
    }

    /**
     * Returns an empty list when the database cannot be opened.
     */
    fun queryNames(): List<String> {
        val dbHelper = helper
        if (dbHelper != null) {
            val dbWriter = dbHelper.openReadableDatabase()
            if (dbWriter != null) {
                return ResourceDao(dbWriter).queryTopNames()
            }
        }
        return ArrayList()
    }

    fun deleteByKey(key: String) {
        val dbHelper = helper
        if (dbHelper != null) {
            val dbWriter = dbHelper.openWritableDatabase()
            if (dbWriter != null) {
                val pluginDao: BaseDao = PluginDao(dbWriter)
                // Deletes the rows of table aa whose p column equals key, with key bound as a
                // parameter; unlike the other direct updates here, exceptions are not caught.
                synchronized(PluginDao::class.java) {
                    pluginDao.database.delete("aa", "p=?", arrayOf(key))
                }
            }
        }
    }

    fun markItems(items: ArrayList<FileRecord>) {
        val dbHelper = helper
        if (dbHelper != null) {
            val dbWriter = dbHelper.openWritableDatabase()
            if (dbWriter != null) {
                val resourceDao: BaseDao = ResourceDao(dbWriter)
                try {
                    synchronized(ResourceDao::class.java) {
                        val values = ContentValues()
                        // Every row of table f whose f_n matches one of the items' file names gets
                        // st set to 64.
                        values.put("st", 64)
                        // 按文件名批量更新状态
                        val selection = StringBuilder("f_n in (")
                        // Adds one placeholder per item, e.g. three items give f_n in (?,?,?), and
                        // the names are bound in the same order.
                        for (i in 0 until items.size) {
                            if (i > 0) {
                                selection.append(",")
                            }
                            selection.append("?")
                        }
                        selection.append(")")
                        val fileNames = ArrayList<String?>()
                        for (item in items) {
                            fileNames.add(item.fileName)
                        }
                        resourceDao.database.update("f", values, selection.toString(), fileNames.toTypedArray())
                    }
                } catch (e: Exception) {
                    // ignored
                }
            }
        }
    }

    fun resetLastSyncTime() {
        val dbHelper = helper
        if (dbHelper != null) {
            val dbWriter = dbHelper.openWritableDatabase()
            if (dbWriter != null) {
                val moduleDao: BaseDao = ModuleDao(dbWriter)
                try {
                    val values = ContentValues()
                    // Sets l_s_t to 0 on every row of m_t; unlike resetVersions, this update takes
                    // no class lock.
                    values.put("l_s_t", 0)
                    moduleDao.database.update("m_t", values, null, null)
                } catch (e: Exception) {
                    // ignored
                }
            }
        }
    }

    fun deleteModule() {
        val dbHelper = helper
        if (dbHelper != null) {
            val dbWriter = dbHelper.openWritableDatabase()
            if (dbWriter != null) {
                val moduleDao = ModuleDao(dbWriter)
                // Deletes only the module whose name queryModuleName returns: first its rows in
                // table a, then its row in m_t. If no name is found, nothing is deleted.
                val ownerName = moduleDao.queryModuleName()
                if (ownerName != null) {
                    EntryDao(dbWriter).database.delete("a", "m_n=?", arrayOf(ownerName))
                    moduleDao.database.delete("m_t", "m_n=?", arrayOf(ownerName))
                }
            }
        }
    }

    fun queryCount(): Int {
        val dbHelper = helper
        if (dbHelper != null) {
            // Opens the writable handle even though it only counts; when no database is available
            // it returns 0, the same as an empty table.
            val dbWriter = dbHelper.openWritableDatabase()
            if (dbWriter != null) {
                return EntryDao(dbWriter).count()
            }
        }
        return 0
    }
}
