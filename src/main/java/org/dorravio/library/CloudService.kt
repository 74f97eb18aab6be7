package org.dorravio.library

/**
 * Entry used by processes other than the persistent one. Sync, storage and module registration
 * live in the persistent process (CloudBridge), so a secondary process only reads through the
 * shared caches and has nothing to start or register here.
 */
object CloudService {

    @JvmStatic
    fun init() {
    }

    @JvmStatic
    fun registerCloudAttributeModule(modules: Array<out String>) {
    }
}
