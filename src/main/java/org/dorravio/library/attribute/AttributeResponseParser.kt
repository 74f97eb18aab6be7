/*
 * Turns a sync response buffer into stored module and attribute state. It returns false when the
 * group's code is nonzero and true otherwise. onParse first saves the response's interval and
 * counters to PrefsStore, then walks each module and its attributes, logging events as it goes.
 * Attributes are sorted into three buckets by entry type, but only for modules whose CRC differs
 * from the one the outgoing AttributeReporter recorded. After the loop it writes every module
 * record, saves, deletes and uncaches entries by bucket, and broadcasts the module names along
 * with any type -1 parcels.
 */
package org.dorravio.library.attribute

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import java.nio.ByteBuffer
import org.dorravio.library.attribute.schema.AttributeGroup
import org.dorravio.library.store.CacheDatabaseManager
import org.dorravio.library.cache.model.CacheEntry
import org.dorravio.library.cache.model.ModuleRecord
import org.dorravio.library.core.AbstractSyncModule.SyncParam
import org.dorravio.library.core.CloudBridge
import org.dorravio.library.core.CloudConfig2
import org.dorravio.library.core.SyncResponseParser
import org.dorravio.library.storage.EventLogger2
import org.dorravio.library.storage.PrefsStore

@SuppressLint("LongLogTag")
class AttributeResponseParser(context: Context, syncParam: SyncParam) : SyncResponseParser<Boolean>(context, syncParam) {

    public override fun onParse(buffer: ByteBuffer): Boolean? {
        val group = AttributeGroup.getRootAsAttributeGroup(buffer)
        val nameStr = group.name
        val code =  group.code
        if (code != 0) {
            return false
        }

        val level = group.level
        val packageCount = group.count
        val moduleCount = group.itemCount
        val timestamp = group.timestamp
        val updateIntervalSz = group.label
        val timezone = Bundle()
        timezone.putString("t", updateIntervalSz)
        // The response gives the interval in minutes and it is stored as milliseconds under the
        // key AttributeSyncModule reads as its sync interval, so a level of 10 gives 600000, the
        // same as that module's default.
        timezone.putLong("asit", level * 60L * 1000L)
        timezone.putInt("adc", packageCount)
        PrefsStore.putAll(context, timezone)

        val dirtyModules = mutableListOf<ModuleRecord>()
        val crawlEntries = mutableListOf<CacheEntry>()
        val downloadEntries = mutableListOf<CacheEntry>()
        val abandonEntries = HashSet<String>()
        val fileDownloadInfos = HashMap<String, ArrayList<CacheEntry.EntryParcel>>()

        val updateAt = System.currentTimeMillis()
        val idString = StringBuilder()
        // Module name to CRC as sent with the request; the cast throws if the request is anything
        // other than an AttributeReporter, which AttributeSyncModule always pairs with this
        // parser.
        val map = (request as AttributeReporter).moduleCrcs
        var keyCount = 0

        var index = 0
        while (index < moduleCount) {
            val attribute = group.getItem(index)
            val count = attribute.attributeCount
            val module = ModuleRecord(attribute)
            val name = module.moduleName

            val data: Bundle
            data = Bundle()
            data.putString("action_s", "AUM")
            data.putString("name_s", name)
            EventLogger2.logAllEvent(data)

            var update = map[name]
            // A module needs work when the request sent no CRC for it or its CRC changed;
            // unchanged modules are still logged and saved below, but their attributes are not
            // sorted into buckets.
            val needUpdate = update == null || module.crc32 != update

            // abandonEntries is a set, so a module name repeated in the response counts once in
            // the report and the broadcast, while dirtyModules keeps every record.
            abandonEntries.add(name)
            dirtyModules.add(module)

            if (idString.isNotEmpty()) {
                idString.append('|')
            }
            // Builds name=crc pairs joined by bars, e.g. module a with crc 5 and module b with crc
            // 7 give a=5|b=7.
            idString.append(name).append('=').append(module.crc32)
            keyCount += count
            for (i in 0 until count) {
                val attr = attribute.getAttribute(i)
                val entry = CacheEntry(attr, name, updateAt)
                if (needUpdate) {
                    // Type -1 entries are grouped per module as key/value parcels for the
                    // broadcast, type 0 entries are saved, and type 1 entries are deleted and
                    // dropped from the in-memory cache; any other type is ignored.
                    when (entry.type) {
                        -1 -> {
                            var list = fileDownloadInfos[name]
                            if (list == null) {
                                list = ArrayList()
                                fileDownloadInfos[name] = list
                            }
                            list.add(CacheEntry.EntryParcel(entry.key, entry.value))
                        }
                        0 -> {
                            crawlEntries.add(entry)
                        }
                        1 -> {
                            downloadEntries.add(entry)
                        }
                    }
                }

                val listed = CloudBridge.isAllowedKey(entry.key)
                if (listed) {
                    val event = Bundle()
                    event.putString("action_s", "AU")
                    event.putString("source_s", EventLogger2.getSourceFlag(syncParam))
                    event.putString("name_s", module.moduleName)
                    event.putString("key_s", entry.key)
                    event.putString("value_s", entry.value)
                    event.putLong("publish_time_l", module.updateTime)
                    val publishTime = module.updateTime
                    var receiveCost = 0L
                    // A zero publish time leaves the cost at 0; otherwise e.g. a response
                    // timestamp of 1000 and a publish time of 400 report 600.
                    if (publishTime != 0L) {
                        receiveCost = timestamp - publishTime
                    }
                    event.putLong("receive_time_cost_l", receiveCost)
                    EventLogger2.logEvent(event, false)
                }
                // The module-level bundle is reused for each attribute once its module event has
                // been logged.
                data.clear()
                data.putString("action_s", "AMK")
                data.putString("name_s", entry.key)
                data.putString("flag_s", listed.toString())
                EventLogger2.logAllEvent(data)
            }
            index++
        }
        EventLogger2.reportAction(syncParam, idString.toString(), abandonEntries.size, keyCount)

        // These writes run only after every module has been walked, so an exception inside the
        // loop leaves none of them done, though the PrefsStore values above are already saved.
        CacheDatabaseManager.saveEntries(dirtyModules)
        CacheDatabaseManager.saveFileInfos(crawlEntries)
        CacheDatabaseManager.deleteFileInfos(downloadEntries)
        downloadEntries.forEach { CloudConfig2.cache.remove(it.key) }

        CloudBridge.broadcastModules(context, abandonEntries, updateAt, fileDownloadInfos)

        return true
    }

}
