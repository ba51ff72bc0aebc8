package com.syneno

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.syneno.app.AppApplication
import com.syneno.function.billing.BillingManager
import com.syneno.sync.SyncHelper
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.io.File
import java.time.Duration

/**
 * Each test runs under the app's own AppApplication. State the app keeps in singletons (the remote
 * config, BillingManager) is set again by each test that reads it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    protected val app: AppApplication get() = RuntimeEnvironment.getApplication() as AppApplication

    @Before
    fun clearRemoteConfig() {
        loadRemoteConfig("{}")
        // Drops the billing config and scene picks an earlier test left in BillingManager.
        BillingManager.refreshProducts()
    }

    @After
    fun resetLeakCanary() {
        // LeakCanary keeps its watcher statically, and each test makes a new application.
        val field = Class.forName("com.squareup.leakcanary.internal.LeakCanaryInternals").getDeclaredField("installedRefWatcher")
        field.isAccessible = true
        field.set(null, null)
    }

    /** Writes the remote config file that the app's setting names and syncs it, as start-up does. */
    protected fun loadRemoteConfig(json: String, context: Context = app) {
        File(context.filesDir, context.getString(R.string.remote_config_file)).writeText(json)
        SyncHelper.start(context)
    }

    protected fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }
}
