/*
 * Exercises the absbase utilities under Robolectric, one test each, and checks outputs a caller
 * depends on. These are preference file names, null fallbacks, the thread used for toasts and
 * posted work, package and screen data, a blocking holder that keeps its first value, and a text
 * buffer written out in caller-sized chunks. Threads started here are joined or awaited with a
 * latch before their results are read.
 */
package com.syneno

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.os.Looper
import com.android.absbase.utils.BlockingValue
import com.android.absbase.utils.DebugChecker
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.DigestUtils
import com.android.absbase.utils.DispatchRunnable
import com.android.absbase.utils.NetworkUtils
import com.android.absbase.utils.PackageUtils
import com.android.absbase.utils.PrefsUtil
import com.android.absbase.utils.ProcessUtils
import com.android.absbase.utils.SafeCall
import com.android.absbase.utils.SharedPrefsHelper
import com.android.absbase.utils.TextBuffer
import com.android.absbase.utils.ToastUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.Writer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class UtilsTest : AppTestBase() {
    @Test
    fun sharedPrefsHelperOpensOneFilePerScopeAndName() {
        SharedPrefsHelper.getSharedPreferences(app, "a/b").edit().putInt("x", 1).commit()
        // The scope name is URL-encoded ("/" becomes "%2F") and prefixed with the package and
        // "_global_". PrefsUtil uses the name "preference" in the same scheme.
        assertEquals(1, app.getSharedPreferences("com.syneno_global_a%2Fb", Context.MODE_PRIVATE).getInt("x", 0))
        PrefsUtil.getInstance().putInt("y", 2)
        assertEquals(2, app.getSharedPreferences("com.syneno_global_preference", Context.MODE_PRIVATE).getInt("y", 0))
    }

    @Test
    fun digestUtilsGivesNullWithoutInputOrAlgorithm() {
        assertNull(DigestUtils.digestString(null))
        assertNull(DigestUtils.digest(ByteArray(0), "MD5"))
        // Even a non-empty string gives null from digestString. digest gives null for an empty
        // array even though MD5 is named.
        assertNull(DigestUtils.digestString("abc"))
    }

    @Test
    fun networkUtilsFollowsTheActiveNetwork() {
        assertTrue(NetworkUtils.isNetworkConnected())
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertFalse(NetworkUtils.isNetworkConnected())
    }

    @Test
    fun safeCallFallsBackOnErrorsAndNull() {
        assertEquals(1, SafeCall.runOrDefault({ throw IllegalStateException() }, 1))
        // A null result counts like an exception, so the default is returned.
        assertEquals(2, SafeCall.runOrDefault({ null }, 2))
        assertEquals(3, SafeCall.runOrDefault({ 3 }, 4))
    }

    @Test
    fun toastUtilShowsFromAnyThread() {
        ToastUtil.showMessage("main")
        assertEquals("main", ShadowToast.getTextOfLatestToast())
        // join waits for the worker. idle() then runs whatever it handed to the main looper before
        // the toast text is read.
        thread { ToastUtil.showToast(app, "worker") }.join()
        idle()
        assertEquals("worker", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun packageUtilsReadsPackagesAndOpensTheMarket() {
        assertEquals("1.0", PackageUtils.getVersionName(app))
        assertEquals(1, PackageUtils.getVersionCode(app))
        // A null package name yields "0.0" rather than failing.
        assertEquals("0.0", PackageUtils.getPackageVersionName(app, null))
        // FLAG_UPDATED_SYSTEM_APP on its own counts as a system app.
        assertTrue(PackageUtils.isSystemApp(ApplicationInfo().apply { flags = ApplicationInfo.FLAG_UPDATED_SYSTEM_APP }))
        assertFalse(PackageUtils.isSystemApp(ApplicationInfo()))
        PackageUtils.openMarket("com.other")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("market://details?id=com.other", intent.dataString)
        // openMarket takes no Activity, so the new-task flag is what lets it start from a
        // non-activity context.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun debugCheckerReadsTheApplicationFlag() {
        assertFalse(DebugChecker.isDebuggable())
    }

    @Test
    fun blockingValueWaitsForItsFirstValueOrTimesOut() {
        val value = BlockingValue<String>()
        // No value has been set yet, so after the 50 ms wait the fallback comes back.
        assertEquals("fallback", value.getWithTimeout("fallback", 50))
        thread { Thread.sleep(50); value.setValue("first") }
        assertEquals("first", value.getWithTimeout("fallback", 5000))
        // The value is set only once. "second" is ignored, and with a 0 timeout the kept "first"
        // returns at once.
        value.setValue("second")
        assertEquals("first", value.getWithTimeout("fallback", 0))
    }

    @Test
    fun deviceUtilsMeasuresTheScreen() {
        val metrics = app.resources.displayMetrics
        assertEquals(metrics.widthPixels, DeviceUtils.getWidthPixels())
        // Rounds half up by adding 0.5 before truncating. At density 2.625, 10 dp gives 26.25 +
        // 0.5 = 26.75, so 26 px.
        assertEquals((10 * metrics.density + 0.5f).toInt(), DeviceUtils.dpToPx(10f))
        assertTrue(DeviceUtils.getRealHeight() > 0)
    }

    @Test
    fun dispatchRunnableRunsEachModeWhereItSays() {
        val ran = mutableListOf<String>()
        // The third argument is the mode. Mode 0 runs at once on the calling thread, mode 1 on the
        // main looper, modes 2 and 3 off it, and mode 9 never runs, even after idle(100). The test
        // runs on the main thread, so mode 1 with no delay has already run at the first check.
        DispatchRunnable.post({ ran.add("direct") }, 0, 0)
        DispatchRunnable.post({ ran.add("main now") }, 0, 1)
        DispatchRunnable.post({ ran.add("main later") }, 100, 1)
        DispatchRunnable.post({ ran.add("never") }, 0, 9)
        assertEquals(listOf("direct", "main now"), ran)
        idle(100)
        assertEquals(listOf("direct", "main now", "main later"), ran)

        for (mode in 2..3) {
            val done = CountDownLatch(1)
            var onMain = true
            // onMain is written on the worker and read after await. The latch orders the two, so
            // the read sees the write.
            DispatchRunnable.post({ onMain = Looper.myLooper() == Looper.getMainLooper(); done.countDown() }, 0, mode)
            assertTrue(done.await(5, TimeUnit.SECONDS))
            assertFalse(onMain)
        }
    }

    @Test
    fun processUtilsNamesTheMainProcess() {
        assertEquals("com.syneno", ProcessUtils.getProcessName(app))
        assertTrue(ProcessUtils.isMainProcess(app))
    }

    @Test
    fun textBufferWritesInCacheSizedChunks() {
        val buffer = TextBuffer()
        assertEquals(3, buffer.append("abc"))
        assertEquals(8, buffer.append("defgh"))
        // append returns the running length: 3, then 3 + 5 = 8, then 9.
        assertEquals(9, buffer.append("i"))
        val writes = mutableListOf<String>()
        val writer = object : Writer() {
            override fun write(cbuf: CharArray, off: Int, len: Int) {
                writes.add(String(cbuf, off, len))
            }

            override fun flush() {}
            override fun close() {}
        }
        // The 4-char array sets the chunk size, so the 9 chars go out as 4, 4 and 1.
        buffer.flushTo(writer, CharArray(4))
        assertEquals(listOf("abcd", "efgh", "i"), writes)
        // A zero-size array or a null writer writes nothing. Flushing does not empty the buffer,
        // so the length stays 9.
        buffer.flushTo(writer, CharArray(0))
        buffer.flushTo(null, CharArray(4))
        assertEquals(3, writes.size)
        assertEquals(9, buffer.getLength())
    }
}
