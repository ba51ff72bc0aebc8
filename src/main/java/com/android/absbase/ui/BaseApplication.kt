/*
 * Registers one lifecycle callback in onCreate that keeps a running count of started activities
 * and forwards each start and stop to two hooks that subclasses override.
 */
package com.android.absbase.ui

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Tells subclasses when an activity comes to the front (started) and leaves it (stopped), and
 * counts the started ones, which App.isInBackground reads.
 */
open class BaseApplication : Application() {
    /**
     * Raised on each start and lowered on each stop, so with two activities visible it reads 2; at
     * 0, App.isInBackground returns true.
     */
    var startedActivities = 0
        private set

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // The count changes before the hook runs, so onActivityEnter already sees the new
                // value.
                startedActivities++
                onActivityEnter(activity)
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivities--
                onActivityExit(activity)
            }

            // The remaining lifecycle events are left empty.
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    open fun onActivityEnter(activity: Activity) {
    }

    open fun onActivityExit(activity: Activity) {
    }
}
