/*
 * Checks through Robolectric when RateManager's rate prompt may appear. showRate returns whether
 * the prompt was shown, and each test reads that Boolean while changing one gate at a time: the
 * open count, the last-shown time in the rate_helper preferences, a click on the rating button,
 * remote config id 300 and the active network. The last test covers shouldShowSubpackageRate,
 * whose counters sit in PrefsUtil under keys prefixed by the package name.
 */
package com.syneno

import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import com.android.absbase.utils.PrefsUtil
import com.syneno.stats.UsageStats
import com.syneno.ui.RateManager
import com.syneno.ui.activity.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class RateManagerTest : AppTestBase() {
    /**
     * Lazy, so the SettingsActivity is built only when a test first calls show(). JUnit makes a
     * new test object per test, so each test gets its own host.
     */
    private val host by lazy { Robolectric.buildActivity(SettingsActivity::class.java).setup().get() }

    private fun show(force: Boolean = false, callback: ((Boolean) -> Unit)? = null) =
        RateManager.showRate(host, force, callback?.let { c -> com.sdk.core.rate.BaseRateHelper.RateCallback { c(it) } })

    /**
     * Zeroing last_shown is what lets a show() that just failed on the time gate pass again.
     */
    private fun forgetLastShown() = app.getSharedPreferences("rate_helper", Context.MODE_PRIVATE).edit().putLong("last_shown", 0).commit()

    @Test
    fun promptNeedsTwoOpensAndThenWaitsADay() {
        assertFalse(show())
        UsageStats.addOpenCount()
        assertTrue(show())
        assertFalse(show())
        forgetLastShown()
        assertTrue(show())
    }

    @Test
    fun ratingOpensTheStoreAndEndsThePrompts() {
        var heard: Boolean? = null
        assertTrue(show(force = true) { heard = it })
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(true, heard)
        assertEquals("market://details?id=com.syneno", shadowOf(app).nextStartedActivity.dataString)
        forgetLastShown()
        assertFalse(show(force = true))
    }

    @Test
    fun forcingPassesTheCountsButNotTheOtherGates() {
        assertTrue(show(force = true))
        forgetLastShown()
        // Remote config id 300 with enabled 0 turns the prompt off. The open count has just been
        // raised and last_shown cleared, so this is the only gate left to fail the unforced call.
        loadRemoteConfig("""{"300":[{"enabled":0}]}""")
        UsageStats.addOpenCount()
        assertFalse(show())
        loadRemoteConfig("{}")
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertFalse(show(force = true))
    }

    @Test
    fun subpackageRateRules() {
        val prefs = PrefsUtil.getInstance()
        assertFalse(RateManager.shouldShowSubpackageRate(""))
        assertFalse(RateManager.shouldShowSubpackageRate("com.syneno"))
        assertTrue(RateManager.shouldShowSubpackageRate("com.other"))
        prefs.putInt("com.other_SHOWN_TIMES", 3)
        assertFalse(RateManager.shouldShowSubpackageRate("com.other"))
        // "1.00" still blocks even though the app's version name is "1.0", so this is not a plain
        // string match. "0.9" lets it through and resets SHOWN_TIMES to 0.
        prefs.putString("com.other_CLICK_TO_GP_VERSION", "1.00")
        assertFalse(RateManager.shouldShowSubpackageRate("com.other"))
        prefs.putString("com.other_CLICK_TO_GP_VERSION", "0.9")
        assertTrue(RateManager.shouldShowSubpackageRate("com.other"))
        assertEquals(0, prefs.getInt("com.other_SHOWN_TIMES", -1))
        // This key has no package prefix, so a recent subpackage prompt for any package blocks the
        // rest.
        prefs.putLong("RATE_SUBPACKAGE_LAST_SHOWN_TIMES", System.currentTimeMillis())
        assertFalse(RateManager.shouldShowSubpackageRate("com.other"))
    }
}
