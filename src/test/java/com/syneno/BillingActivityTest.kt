/*
 * Drives BillingActivity, the paywall, through Robolectric: each test sets BillingManager's
 * display count and active flag, launches the paywall and builds the started intent into an
 * activity. The tests check which billing layout shows for each display count and scene, remote
 * texts, the premium view in test mode or after an approved purchase, the retain dialog with its
 * countdown, the screen opened on finish, and banner preloading. Purchases are set back to refused
 * after each test.
 */
package com.syneno

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import com.android.absbase.utils.PrefsUtil
import com.android.billing.compat.BillingCompat
import com.config.remote.manager.ConfigManager
import com.syneno.app.AppConfig
import com.syneno.billing.BillingActivity
import com.syneno.billing.retain.RetainDialog
import com.syneno.function.billing.BillingBaseLayout
import com.syneno.function.billing.BillingManager
import com.syneno.function.gallery.ui.GalleryActivity
import com.syneno.ui.activity.SettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class BillingActivityTest : AppTestBase() {
    /**
     * maxDisplays picks the layout, and start defaults to launch with the "test" source but can be
     * swapped for a result-screen launcher; the paywall is built from the intent that start sent
     * to the application.
     */
    private fun open(maxDisplays: Int = 1, start: () -> Unit = { BillingActivity.launch(app, "test") }): BillingActivity {
        BillingManager.maxDisplays = maxDisplays
        BillingManager.isActive = true
        start()
        return Robolectric.buildActivity(BillingActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    /**
     * The first child of the vip container, or null when the container holds no layout.
     */
    private fun BillingActivity.vipLayout() =
        findViewById<ViewGroup>(R.id.rl_vip_container).getChildAt(0) as BillingBaseLayout?

    @After
    fun refusePurchases() {
        BillingCompat.approvePurchasesForTest(false)
    }

    @Test
    fun vipLayoutFollowsMaxDisplaysAndTheIntroduceScene() {
        // Display count 1 gives a layout without the promotion text, 2 one whose banner fills the
        // height, 3 one with the promotion, and 7 no layout at all.
        assertNull(open(1).vipLayout()!!.findViewById<View>(R.id.tv_billing_promotion))
        val fullBanner = open(2).vipLayout()!!.findViewById<View>(R.id.fl_billing_banner).layoutParams.height
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, fullBanner)
        assertNotNull(open(3).vipLayout()!!.findViewById<View>(R.id.tv_billing_promotion))
        assertNull(open(7).vipLayout())

        // An introduce scene with its switch on makes even display count 1 show the promotion.
        loadRemoteConfig("""{"100":[{"sbis":{"introduce":[{"sku":"intro","switch":1}]}}]}""")
        assertNotNull(open(1).vipLayout()!!.findViewById<View>(R.id.tv_billing_promotion))
    }

    @Test
    fun layoutShowsTheSceneItemWithRemoteTexts() {
        // The item's tag s1 names the scene; a title naming a key is replaced by that key's entry
        // in strings, while dest stays as written.
        loadRemoteConfig("""{"10":[{"id":"i","tag":"s1"}],
            "100":[{"sbis":{"s1":[{"sku":"sku.s1","title":"$${'$'}promo","dest":"Plain"}]}}],
            "strings":{"promo":"Half price"}}""")
        val layout = open(1).vipLayout()!!
        assertEquals("Half price", layout.findViewById<TextView>(R.id.tv_billing_title).text)
        assertEquals("Plain", layout.findViewById<TextView>(R.id.tv_billing_description).text)
    }

    @Test
    fun premiumViewInBillingTestMode() {
        // With the billing_test preference on, the paywall shows the premium view with its close
        // button and no vip container.
        PrefsUtil.getInstance().putBoolean("billing_test", true)
        val activity = open(1)
        assertNotNull(activity.findViewById<View>(R.id.iv_close))
        assertNull(activity.findViewById<View>(R.id.rl_vip_container))
    }

    @Test
    fun refusedPurchaseKeepsTheScreenAndApprovedOneShowsPremium() {
        val activity = open(1)
        val buy = activity.vipLayout()!!.findViewById<View>(R.id.btn_billing_purchase)
        // Purchases are refused by default, so the click leaves the paywall without the premium
        // close button.
        buy.performClick()
        assertNull(activity.findViewById<View>(R.id.iv_close))

        // Once purchases are approved, the same button shows the premium view and hides the vip
        // container.
        BillingCompat.approvePurchasesForTest(true)
        buy.performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_close).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rl_vip_container).visibility)
    }

    @Test
    fun nextStartHandsTheLastSyncedItemsBannerToThePaywall() {
        // ConfigManager's singleton field is swapped by reflection and restored in finally, so
        // later tests keep the running client.
        val instance = ConfigManager::class.java.getDeclaredField("instance").apply { isAccessible = true }
        val running = instance.get(null)
        // As in a new process: a new remote-config client, which no listener has joined yet.
        val newProcess = { instance.set(null, ConfigManager::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()) }
        try {
            newProcess()
            loadRemoteConfig("""{"10":[{"id":"i","image":"synced.png","video_url":"synced.mp4"}]}""")
            // The config is synced through one fresh client, then a second fresh client with no
            // listeners stands for the next start, so the item must come from what app.onCreate
            // reads.
            newProcess()
            // LeakCanary's static watcher is cleared before the second app.onCreate, as between
            // tests.
            resetLeakCanary()
            BillingManager.isActive = true
            app.onCreate()
            assertEquals("i", AppConfig.getBillingItemId())
            val layout = open(1).vipLayout()!!
            // The item's image and video_url show as the banner and the video's path.
            assertEquals(View.VISIBLE, layout.findViewById<View>(R.id.iv_billing_banner).visibility)
            assertEquals("synced.mp4", shadowOf(layout.findViewById<VideoView>(R.id.vv_billing_banner)).videoPath)
        } finally {
            instance.set(null, running)
        }
    }

    @Test
    fun backOffersTheRetainDialogOnceADayWithItsCountdown() {
        val activity = open(1)
        // The first back press shows the retain dialog instead of finishing.
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as RetainDialog
        assertTrue(dialog.isShowing)
        assertFalse(activity.isFinishing)
        val countdown = dialog.findViewById<TextView>(R.id.countDownView)
        // The countdown starts at a full day; after a real second plus a second of looper time it
        // reads one second less.
        assertEquals("24:00:00", countdown.text.toString())
        Thread.sleep(1100)
        idle(1000)
        assertEquals("23:59:59", countdown.text.toString())
        dialog.findViewById<View>(R.id.btn_quit).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(activity.isFinishing)

        // The retain dialog shows only once a day, so a second paywall's back press finishes at
        // once.
        val again = open(1)
        again.onBackPressed()
        assertTrue(again.isFinishing)
    }

    @Test
    fun tryForFreeBuysTheItem() {
        val activity = open(1)
        BillingCompat.approvePurchasesForTest(true)
        // Closing the paywall brings up the retain dialog, whose try-for-free button buys the
        // item; with purchases approved, the premium view shows.
        activity.vipLayout()!!.findViewById<View>(R.id.iv_billing_close).performClick()
        (ShadowDialog.getLatestDialog() as RetainDialog).findViewById<View>(R.id.btn_try_for_free).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_close).visibility)
    }

    @Test
    fun finishingOpensTheResultScreen() {
        // A retain time of now means the dialog has already shown today, so closing finishes the
        // paywall straight away.
        AppConfig.setLastRetainTime(System.currentTimeMillis())
        val gallery = open { BillingActivity.launchForResult(app, "test", GalleryActivity::class.java) }
        gallery.vipLayout()!!.findViewById<View>(R.id.iv_billing_close).performClick()
        // Both launchForResult and startForResult open the given class when the paywall finishes.
        assertEquals(GalleryActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        val settings = open { BillingActivity.startForResult(app, "test", SettingsActivity::class.java) }
        settings.finish()
        assertEquals(SettingsActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun bannerSettersPreloadIntoTheCache() {
        val source = File(app.filesDir, "banner.png").apply { writeText("image bytes") }
        BillingActivity.setBannerImage(source.toURI().toString())
        val cache = File(app.cacheDir, "resources")
        // The preload runs off the main thread, so the test polls the cache folder for up to five
        // seconds.
        val deadline = System.currentTimeMillis() + 5000
        while (cache.listFiles { f -> f.name.endsWith("banner.png") }.isNullOrEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        // Exactly one cached file ends with the source's name and holds its bytes.
        assertEquals("image bytes", cache.listFiles { f -> f.name.endsWith("banner.png") }!!.single().readText())
    }
}
