/*
 * Checks start-up in the main process: the process type, the open count, the core folder, the
 * delayed remote-config sync that sets the billing item, and the new-task flag on activities
 * started from the application. A second test checks that time spent in an activity is added, in
 * seconds, to a total stored under the activity's class name.
 */
package com.syneno

import android.content.ComponentCallbacks2
import android.content.Intent
import com.android.absbase.utils.PrefsUtil
import com.syneno.app.AppConfig
import com.syneno.function.gallery.ui.GalleryActivity
import com.syneno.stats.UsageStats
import com.syneno.ui.activity.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

class AppApplicationTest : AppTestBase() {
    @Test
    fun mainProcessStartUpRunsItsSteps() {
        assertEquals(0, app.getProcessType())
        assertEquals(1, UsageStats.getOpenCount())
        assertTrue(File(app.filesDir, "core").isDirectory)

        // The sync 2 s after start loads the remote config, whose listener picks a billing item.
        File(app.filesDir, app.getString(R.string.remote_config_file)).writeText("""{"10":[{"id":"item.a"}]}""")
        // Advances the main looper two seconds so the delayed sync runs after the file is written.
        idle(2000)
        assertEquals("item.a", AppConfig.getBillingItemId())

        app.startActivity(Intent(app, GalleryActivity::class.java))
        // The application starts activities in a new task, since it has no activity task of its
        // own.
        assertTrue(shadowOf(app).nextStartedActivity.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
        app.onLowMemory()
    }

    @Test
    fun secondsInAnActivityAddToItsStoredTotal() {
        val key = SettingsActivity::class.java.name
        PrefsUtil.getInstance().putInt(key, 5)
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        Thread.sleep(1100)
        controller.pause().stop()
        // Starting from 5, a little over one second in the activity adds 1, giving 6.
        assertEquals(6, PrefsUtil.getInstance().getInt(key, 0))
    }
}
