/*
 * Handles two broadcast actions. The first carries keywords, a since time and per-keyword entry
 * updates, and hands them to SyncKeywordsTask on CloudBridge's executor. The second names one
 * removed key. That key is cleared from CloudConfig2's missing set and from its cache on the
 * receiving thread, with a reload only if it was cached. RemoveKeyTask then dispatches the file
 * update on the executor.
 */
package org.dorravio.library.core

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.dorravio.library.store.CacheDatabaseManager
import org.dorravio.library.cache.model.CacheEntry.EntryParcel
import java.util.Collections

class SyncActionReceiver : BroadcastReceiver() {

    @SuppressLint("LongLogTag")
    override fun onReceive(context: Context, intent: Intent) {

        val action = intent.action

        if ("Y.FkkLOPodgMeqNsO" == action) {
            val keys = intent.getStringArrayExtra("ens")
            val entryMap = intent.getSerializableExtra("evs")
            val updates: HashMap<String, ArrayList<EntryParcel>>?
            if (entryMap != null) {
                @Suppress("unchecked_cast")
                updates = entryMap as HashMap<String, ArrayList<EntryParcel>>
            } else {
                // invalid intent
                return
            }
            // Defaults to 0 when the extra is absent.
            val since = intent.getLongExtra("eut", 0)

            CloudBridge.getExecutor().execute(SyncKeywordsTask(keys!!, since, updates))

        } else if ("WSUOjGZErZTZGUS.KfUF" == action) {

            // Force-unwrapped at the cache lookup, so this intent must carry the key.
            val removedKey = intent.getStringExtra("ens")
            // remove key from miss key set
            CloudConfig2.missingPropFiles.remove(removedKey)
            // then clear cache
            if (CloudConfig2.propertiesCache.get(removedKey!!) != null) {
                CloudConfig2.propertiesCache.remove(removedKey)
                // trigger update
                CloudConfig2.reloadProperties(removedKey)
            }

            val executor = CloudBridge.getExecutor()
            executor.execute(RemoveKeyTask(removedKey))
        }
    }

    class SyncKeywordsTask(private val keys: Array<String>, private val since: Long, private val updates: HashMap<String, ArrayList<EntryParcel>>?) : Runnable {

        override fun run() {
            val result = HashMap<String, Map<String, String>>()
            val mergedUpdates = HashMap<String, String>()

            for (keyword in keys) {
                // A read-only view of the stored attributes, so applyUpdates receives them
                // unchanged while the merge below works on a separate copy.
                val attributes: Map<String, String> = Collections.unmodifiableMap(CacheDatabaseManager.queryAttributes(keyword, since))

                // append changes to origin attributes
                val changes = HashMap<String, String>(attributes)
                if (updates != null) {
                    val list = updates[keyword]
                    if (list != null) {
                        for (entry in list) {
                            // Example: stored {a=1} and updates [a=2, b=3] give changes {a=2,
                            // b=3}, while applyUpdates still gets {a=1}. In mergedUpdates, a later
                            // keyword overwrites an earlier one's value for the same key.
                            changes[entry.key] = entry.value
                            mergedUpdates[entry.key] = entry.value
                        }
                    }
                }
                // A keyword with neither stored attributes nor updates gets no dispatch.
                if (changes.isNotEmpty()) {
                    result[keyword] = changes
                }
                CloudConfig2.applyUpdates(attributes)
            }

            // Called once after all keywords, with the combined updates.
            CloudConfig2.mergeUpdates(mergedUpdates)

            for ((key, value) in result) {
                CloudBridge.dispatchAttributeUpdate(key, value)
            }
        }
    }

    class RemoveKeyTask(val key: String) : Runnable {

        override fun run() {
            CloudBridge.dispatchFileUpdate(key)
        }
    }

    companion object
}
