/*
 * Drives the secret vault settings screen through its views in Robolectric. The helpers find the
 * passcode container and run one entry: they type into the first child's EditText, press its OK
 * button and return the tip text. That tip shows which step of the change flow the screen has
 * reached. The tests cover opening the screen from the settings, the change-passcode flow and its
 * back handling, and the hide switch, whose state AppConfig keeps across new activities.
 */
package com.syneno

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.syneno.app.AppConfig
import com.syneno.function.gallery.ui.GalleryActivity
import com.syneno.ui.activity.SecretVaultSettingActivity
import com.syneno.ui.activity.SettingsActivity
import com.syneno.ui.view.SettingItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SettingsTest : AppTestBase() {
    private fun vault() = Robolectric.buildActivity(SecretVaultSettingActivity::class.java).setup().get()

    private fun SecretVaultSettingActivity.passcodes() = findViewById<LinearLayout>(R.id.id_setting_secret_vault_pwd_container)

    /**
     * Always uses child 0, so the passcode view must be open. With an empty container, getChildAt
     * gives null and the call fails.
     */
    private fun SecretVaultSettingActivity.enter(passcode: String): String {
        val view = passcodes().getChildAt(0)
        view.findViewById<EditText>(R.id.et_passcode).setText(passcode)
        view.findViewById<View>(R.id.btn_passcode_ok).performClick()
        return view.findViewById<TextView>(R.id.tv_passcode_tip).text.toString()
    }

    @Test
    fun settingsLeadToTheSecretVaultSettings() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.setting_secret_vault).performClick()
        assertEquals(SecretVaultSettingActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun changePasscodeTakesTheCurrentThenTheNewOneTwice() {
        AppConfig.setPasscode("1111")
        val activity = vault()
        val change = activity.findViewById<View>(R.id.setting_change_passcode)
        change.performClick()
        // The second click still leaves one child, so an open passcode view is not added twice.
        change.performClick()
        assertEquals(1, activity.passcodes().childCount)
        assertEquals(activity.getString(R.string.passcode_wrong), activity.enter("2222"))
        assertEquals(activity.getString(R.string.passcode_enter_new), activity.enter("1111"))
        assertEquals(activity.getString(R.string.passcode_confirm_new), activity.enter("3333"))
        assertEquals(activity.getString(R.string.passcode_mismatch), activity.enter("4444"))
        // After the mismatch, these two entries of 3333 and the looper run in idle() save the new
        // passcode and remove the view.
        activity.enter("3333")
        activity.enter("3333")
        idle()
        assertEquals("3333", AppConfig.getPasscode())
        assertEquals(0, activity.passcodes().childCount)
    }

    @Test
    fun backClosesThePasscodeViewBeforeTheScreen() {
        val activity = vault()
        activity.findViewById<View>(R.id.setting_change_passcode).performClick()
        // With no passcode set, the first entry is already the new one: "12" is taken without a
        // current-passcode step.
        assertEquals(activity.getString(R.string.passcode_enter_new), activity.enter("12"))
        // The first back press only closes the passcode view. The second one finishes the
        // activity.
        activity.onBackPressed()
        assertEquals(0, activity.passcodes().childCount)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun hideSwitchIsKeptAndOnlyTheFirstToggleShowsTheGuide() {
        val first = vault()
        val item = first.findViewById<SettingItem>(R.id.setting_switch_hide_secret_vault)
        item.performClick()
        assertTrue(item.isChecked())
        idle(300)
        assertEquals(GalleryActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(first.isFinishing)

        // A fresh activity reads the switch from AppConfig, so it shows as checked.
        val again = vault()
        val kept = again.findViewById<SettingItem>(R.id.setting_switch_hide_secret_vault)
        assertTrue(kept.isChecked())
        kept.performClick()
        idle(300)
        assertFalse(AppConfig.isSecretVaultHidden())
        // Turning the switch off starts nothing. The gallery opens again only from the guide view.
        assertNull(shadowOf(app).nextStartedActivity)

        again.findViewById<View>(R.id.setting_iv_guide).performClick()
        assertEquals(GalleryActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
