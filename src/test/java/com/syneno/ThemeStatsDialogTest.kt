/*
 * Covers three pieces. ThemeManager keeps the chosen theme in theme.pref and ignores a second
 * registration of one listener. It tells listeners only of a real change made on the main thread,
 * and maps theme arrays to the current theme's resource. StatsReporter writes each event as one
 * JSON line in stats_events.log and drops unfilled pairs. StyledDialog gets a system-alert window
 * when built on the application context, and a different window type when built on an activity.
 */
package com.syneno

import android.content.Context
import android.view.WindowManager
import com.stats.core.StatsAgent
import com.syneno.ui.StyledDialog
import com.syneno.ui.ThemeManager
import com.syneno.ui.activity.SettingsActivity
import com.talmetec.StatsReporter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.io.File
import kotlin.concurrent.thread

class ThemeStatsDialogTest : AppTestBase() {
    @Test
    fun themeChangeIsKeptAndHeardOnTheMainThreadOnly() {
        val themes = ThemeManager.getInstance()
        val heard = mutableListOf<Int>()
        val listener = ThemeManager.ThemeListener { heard.add(it.theme) }
        themes.addThemeListener(listener)
        // The listener is registered twice but heard once below, so duplicate listeners are
        // dropped.
        themes.addThemeListener(listener)
        assertTrue(themes.setTheme(1))
        assertFalse(themes.setTheme(1))
        assertEquals(listOf(1), heard)
        assertEquals(1, app.getSharedPreferences("theme.pref", Context.MODE_PRIVATE).getInt("theme", 0))
        assertEquals(R.color.theme_dark_background, themes.getAttr(R.array.theme_background))

        var changed = true
        // Off the main thread, setTheme returns false and changes nothing. The theme stays 1,
        // which is why setTheme(0) on the main thread below still returns true.
        thread { changed = themes.setTheme(0) }.join()
        assertFalse(changed)
        themes.removeThemeListener(listener)
        assertTrue(themes.setTheme(0))
        assertEquals(listOf(1), heard)

        app.getSharedPreferences("theme.pref", Context.MODE_PRIVATE).edit().putInt("theme", 5).commit()
        // A stored value of 5 with these setup arguments ends on the light background.
        ThemeManager.setup(app, 2, 0, null)
        assertEquals(R.color.theme_light_background, themes.getAttr(R.array.theme_background))

        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.themedResource, "@color/theme_dark_background").build()
        assertEquals(R.color.theme_dark_background, ThemeManager.getStyledResourceId(app, attrs, 0, 0))
    }

    @Test
    fun statsEventsKeepTheirFilledPairs() {
        // Pairs are read two at a time. ("k","v") is kept, ("","skipped") is dropped for its empty
        // key and ("k2",null) for its null value.
        StatsReporter.logEvent("e1", "k", "v", "", "skipped", "k2", null)
        StatsReporter.logEvent(null, "k", "v")
        // A null subtype is joined into the event name, giving "share_null".
        StatsReporter.logEventWithSubtype("share", null, "a", "b")
        StatsReporter.logEventList("e3", null)
        val events = File(app.filesDir, "stats_events.log").readLines().map { JSONObject(it) }
        assertEquals(listOf("e1", "share_null", "e3"), events.map { it.getString("event") })
        assertEquals("""{"k":"v"}""", events[0].getJSONObject("attributes").toString())
        assertEquals("""{"a":"b"}""", events[1].getJSONObject("attributes").toString())

        StatsAgent.setDebug(true)
        try {
            assertThrows(RuntimeException::class.java) { StatsReporter.logEvent("odd", "k") }
            assertThrows(RuntimeException::class.java) { StatsReporter.logEventList("odd", listOf("k")) }
        } finally {
            StatsAgent.setDebug(false)
        }
    }

    @Test
    fun styledDialogHasAWindowOfItsOwnWithoutAnActivity() {
        val standalone = StyledDialog(app)
        standalone.show()
        assertTrue(standalone.isShowing)
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, standalone.window!!.attributes.type)

        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val inActivity = StyledDialog(activity)
        inActivity.show()
        assertTrue(inActivity.isShowing)
        assertNotEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, inActivity.window!!.attributes.type)
    }
}
