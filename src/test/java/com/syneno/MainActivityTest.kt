/*
 * Exercises the main screen: each entrance tile opening the gallery in its mode, the album and
 * settings icons, and the premium icon tied to BillingManager's active flag with its animated
 * drawable. It also covers the storage permission flow, the two-press exit and the rate prompt.
 * launch builds MainActivity from an optional intent, and nextStarted pops the next activity the
 * application was asked to start.
 */
package com.syneno

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.syneno.billing.BillingActivity
import com.syneno.function.billing.BillingManager
import com.syneno.function.collage.ui.MainActivity
import com.syneno.function.gallery.ui.GalleryActivity
import com.syneno.stats.UsageStats
import com.syneno.ui.activity.SettingsActivity
import com.syneno.ui.drawable.BulingBulingDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File

class MainActivityTest : AppTestBase() {
    private val storage = Manifest.permission.WRITE_EXTERNAL_STORAGE

    private fun launch(intent: Intent? = null) = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    private fun nextStarted() = shadowOf(app).nextStartedActivity

    @Test
    fun tilesAndIconsOpenTheirScreens() {
        val activity = launch()
        // Each entry gives a tile's view id, the title it shows and the gallery mode its click
        // passes in EXTRA_MODE.
        val tiles = listOf(
            Triple(R.id.btn_fun_edit, R.string.entrance_edit, 0),
            Triple(R.id.btn_fun_freestyle, R.string.entrance_freestyle, 2),
            Triple(R.id.btn_fun_crop, R.string.entrance_crop, 4),
            Triple(R.id.btn_fun_grid, R.string.entrance_collage, 5))
        for ((id, title, mode) in tiles) {
            val tile = activity.findViewById<ViewGroup>(id)
            assertEquals(activity.getString(title), tile.findViewById<TextView>(R.id.text_view).text)
            assertNotNull(tile.findViewById<ImageView>(R.id.image_view).drawable)
            tile.performClick()
            val intent = nextStarted()
            assertEquals(GalleryActivity::class.java.name, intent.component?.className)
            // Edit opens mode 0, freestyle 2, crop 4 and grid 5.
            assertEquals(mode, intent.getIntExtra(GalleryActivity.EXTRA_MODE, -1))
        }
        activity.findViewById<View>(R.id.iv_album).performClick()
        assertEquals(GalleryActivity::class.java.name, nextStarted().component?.className)
        activity.findViewById<View>(R.id.iv_setting).performClick()
        assertEquals(SettingsActivity::class.java.name, nextStarted().component?.className)
    }

    @Test
    fun premiumIconShowsOnlyWhileBillingIsActiveAndItsPaywallReportsBack() {
        BillingManager.isActive = false
        // With billing inactive the premium icon is gone.
        assertEquals(View.GONE, launch().findViewById<View>(R.id.iv_billing).visibility)

        BillingManager.isActive = true
        // Storage is granted up front so no request comes at launch, and a later request can be
        // traced to the paywall's end.
        shadowOf(app).grantPermissions(storage)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = main.get()
        val icon = activity.findViewById<ImageView>(R.id.iv_billing)
        assertEquals(View.VISIBLE, icon.visibility)
        assertTrue(icon.drawable is BulingBulingDrawable)
        icon.performClick()
        val paywall = nextStarted()
        assertEquals(BillingActivity::class.java.name, paywall.component?.className)

        // With no storage to read, the paywall's end makes the main screen ask for it again.
        val controller = Robolectric.buildActivity(BillingActivity::class.java, paywall).setup()
        val noStorage = File(app.cacheDir, "missing")
        // External storage now points to a folder that does not exist, so the screen has no
        // storage to read.
        ShadowEnvironment.setExternalStorageDirectory(noStorage.toPath())
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
        // Destroying the paywall reports back to the main screen, which then asks for storage.
        controller.destroy()
        assertEquals(storage, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])

        // The icon's sweep repeats while the screen is shown and ends once it is gone. Robolectric's
        // window manager never reports the app visible, so the test does.
        val sweep = icon.drawable
        var redraws = 0
        val counter = object : Drawable.Callback {
            override fun invalidateDrawable(who: Drawable) { redraws++ }
            override fun scheduleDrawable(who: Drawable, what: Runnable, time: Long) {}
            override fun unscheduleDrawable(who: Drawable, what: Runnable) {}
        }
        sweep.callback = counter
        // Calls the view root's handleAppVisibility by reflection to mark the app visible.
        ReflectionHelpers.callInstanceMethod<Unit>(icon.rootView.parent, "handleAppVisibility", ClassParameter.from(Boolean::class.javaPrimitiveType, true))
        idle(5000)
        // Five seconds of looper time give at least one redraw while the screen is shown.
        assertTrue(redraws > 0)
        main.pause().stop().destroy()
        idle(3000)
        // Closing the screen replaces the drawable's callback, so the counter goes back on.
        sweep.callback = counter
        redraws = 0
        idle(5000)
        // After the screen is destroyed, five seconds bring no redraws.
        assertEquals(0, redraws)
    }

    @Test
    fun storagePermissionFlow() {
        val activity = launch()
        // Launching asks for storage at once.
        assertEquals(storage, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])

        // Granted: the store is set up.
        shadowOf(app).grantPermissions(storage)
        // The result comes back under request code 2; granted, it creates Collage/store on
        // external storage.
        activity.onRequestPermissionsResult(2, arrayOf(storage), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(File(Environment.getExternalStorageDirectory(), "Collage/store").isDirectory)

        // Denied for good: the settings dialog leads to the app's settings page.
        shadowOf(app).denyPermissions(storage)
        activity.onRequestPermissionsResult(2, arrayOf(storage), intArrayOf(PackageManager.PERMISSION_DENIED))
        // Earlier starts are cleared so the next one popped is the settings page.
        shadowOf(app).clearNextStartedActivities()
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().action)
    }

    @Test
    fun secondBackWithinTwoSecondsLeaves() {
        val activity = launch()
        // The first back press shows a hint toast; another after more than two seconds only shows
        // it again, and a third within two seconds finishes.
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.click_again_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        Thread.sleep(2100)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun startAskingForRateShowsThePromptOnResume() {
        // Adds an open to the count, then starts the screen with the rate flag set; the prompt
        // dialog shows once the screen resumes.
        UsageStats.addOpenCount()
        MainActivity.start(app, true)
        launch(nextStarted())
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }
}
