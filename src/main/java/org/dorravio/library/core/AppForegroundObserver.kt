/*
 * Registers lifecycle callbacks that count activities that have started but not yet stopped, and
 * sends a CloudBridge sync event when that count leaves or returns to zero. The counter lives
 * inside the anonymous callback object, so each call to register adds its own counter and its own
 * events.
 */
package org.dorravio.library.core

import android.app.Activity
import android.app.Application
import android.os.Bundle

object AppForegroundObserver {

    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            var activeCount = 0

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityStarted(activity: Activity) {
                // Only the step from 0 to 1 sends APP_FOREGROUND. Moving from activity A to B
                // starts B before A stops, so the count goes 1, 2, 1 and sends nothing.
                activeCount++
                if (activeCount == 1) {
                    CloudBridge.sendSyncEvent(SyncReason.APP_FOREGROUND)
                }
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
                activeCount--
                if (activeCount == 0) {
                    CloudBridge.sendSyncEvent(SyncReason.APP_BACKGROUND)
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }
        })
    }
}
