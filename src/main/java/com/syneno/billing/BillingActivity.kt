/*
 * Hosts a paywall screen that inflates one of two view stubs on demand and, on the VIP path,
 * builds a billing layout chosen by BillingManager.maxDisplays and wires it to a
 * BillingPresenterImpl. The companion launch helpers put an entrance string, and optionally a
 * class to open afterwards, into the intent, log an "enter" event and set the shared destroy
 * listener; onCreate reads those extras back. Close, back and purchase results come back through
 * BillingListener callbacks. Close and back first try the once-per-day retain dialog, and finish()
 * then starts the recorded result activity. Banner URLs live in the companion and are read only
 * when the layout is first built.
 */
package com.syneno.billing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.RelativeLayout
import com.talmetec.StatsReporter
import com.android.absbase.ui.BaseActivity
import com.android.absbase.utils.TimeUtils
import com.syneno.R
import com.syneno.app.AppConfig
import com.syneno.billing.retain.RetainDialog
import com.syneno.function.billing.BillingBaseLayout
import com.syneno.function.billing.BillingListener
import com.syneno.function.billing.BillingManager
import com.syneno.function.billing.BillingPresenter
import com.syneno.function.billing.BillingPresenterImpl
import com.syneno.function.gallery.ui.GalleryActivity
import com.syneno.function.resource.ResourcePreloader
import com.syneno.function.resource.ResourceUrl

/**
 * Paywall screen. It shows the premium view only when billing is enabled and in test mode;
 * otherwise it shows the VIP layout, whose style comes from BillingManager.maxDisplays.
 */
class BillingActivity : BaseActivity(), View.OnClickListener, BillingListener {
    /**
     * Invoked from onDestroy through the companion-held destroyListener, so it fires for whichever
     * instance is destroyed while it is set.
     */
    interface DestroyListener {
        fun onDestroyed()
    }

    /**
     * Assigned in setVipVisible on the first inflation of the VIP stub; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var vipContainer: RelativeLayout
    private var entrance: String = ""
    /**
     * Each stays null until its stub is first looked up and inflated, and doubles as the
     * already-inflated flag, because a ViewStub can be inflated only once.
     */
    private var premiumStub: ViewStub? = null
    private var vipStub: ViewStub? = null
    /**
     * Null until the first VIP build succeeds and again after onDestroy; while non-null, later
     * setVipVisible calls only refresh it.
     */
    private var layout: BillingBaseLayout? = null
    /**
     * Comes from the RESULT_ACTIVITY_CLAZZ extra; when set, finish() opens this class.
     */
    private var resultActivityClass: Class<out Activity>? = null
    private var intentEntrance: String = ""

    /**
     * Appended to every stats label after a dash, for example "2-false".
     */
    private var pendingFlag = false

    private var presenter: BillingPresenter? = null

    /**
     * Start and stop are forwarded to the layout; before a layout exists these calls do nothing
     * beyond the superclass.
     */
    override fun onStart() {
        super.onStart()
        layout?.start()
    }

    override fun onStop() {
        super.onStop()
        layout?.stop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing)

        intent?.let {
            intentEntrance = it.getStringExtra(ENTRANCE) ?: ""
            // The safe cast leaves this null when the extra is missing or is not a Class.
            resultActivityClass = it.getSerializableExtra(RESULT_ACTIVITY_CLAZZ) as? Class<out Activity>
        }

        entrance = intent.getStringExtra(ENTRANCE)
        if (AppConfig.isBillingEnabled() && AppConfig.isBillingTest()) {
            setPremiumVisible(true)
        } else {
            setVipVisible(true)
        }
    }

    private fun setPremiumVisible(visible: Boolean) {
        // The lookup, inflation and close-button wiring run together on the first call only; later
        // calls just toggle visibility.
        if (premiumStub == null) {
            premiumStub = findViewById<ViewStub>(R.id.viewstub_premium)
            premiumStub?.inflate()

            findViewById<View>(R.id.iv_close)?.setOnClickListener(this)
        }

        // After inflation, ViewStub forwards visibility changes to the inflated view.
        premiumStub?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setVipVisible(visible: Boolean) {
        if (vipStub == null) {
            vipStub = findViewById<ViewStub>(R.id.viewstub_vip)
            vipStub?.inflate()

            vipContainer = findViewById<RelativeLayout>(R.id.rl_vip_container)
        }

        // With no special offer and the "introduce" scene switched on, this forces the global
        // maxDisplays to 3, so the promotion layout is chosen below. It runs on every call,
        // including the hide call after a purchase.
        val introduceConfig = BillingManager.getSceneConfig("introduce")
        if (!BillingManager.hasSpecialOffer() && introduceConfig?.isSwitchOn == true) {
            BillingManager.maxDisplays = 3
        }

        // Values 1 and 2 pick the two style layouts and 3 the promotion layout. For example, 2
        // gives layout_style_billing_2. Any other value leaves layout null, so the next call tries
        // to build again, and start, stop and setEnter do nothing meanwhile.
        if (layout == null) {
            val layoutId = BillingManager.maxDisplays
            val billingLayout = when (layoutId) {
                1 -> BillingBaseLayout.create(R.layout.layout_style_billing_1, null)
                2 -> BillingBaseLayout.create(R.layout.layout_style_billing_2, null)
                3 -> BillingBaseLayout.create(R.layout.layout_style_billing_promotion_1, null)
                else -> null
            }

            if (billingLayout != null) {
                billingLayout.setCurrentBannerImageUrl(bannerImageUrl)
                billingLayout.setCurrentBannerVideoUrl(bannerVideoUrl)
                billingLayout.refresh()
                vipContainer.addView(billingLayout)

                // The activity is both host and listener, which routes onPurchase and onClose back
                // here; the layout receives the same presenter instance.
                presenter = BillingPresenterImpl(this, billingLayout, entrance)
                presenter?.attach(this)
                presenter?.setListener(this)
                presenter?.let { billingLayout.setBillingPresenter(it) }
            }
            layout = billingLayout
        } else {
            layout?.refresh()
        }

        if (visible) {
            vipStub?.visibility = View.VISIBLE
        } else {
            vipStub?.visibility = View.GONE
        }

        layout?.setEnter(entrance)

        // Logs on every call, including setVipVisible(false) after a purchase, with the label
        // "maxDisplays-pendingFlag", for example "3-false".
        StatsReporter.logEvent(
            "inapp_billing_ui",
            "activity",
            "${BillingManager.maxDisplays}-${pendingFlag}",
            "ageBannerStyle",
            AppConfig.ageBannerStyle().toString()
        )
    }

    /**
     * Tears down the layout, then releases the presenter, then notifies the shared listener.
     * Clearing layout stops any later call from reaching a destroyed view.
     */
    override fun onDestroy() {
        super.onDestroy()
        layout?.destroy()
        presenter?.release()
        destroyListener?.onDestroyed()
        layout = null
    }

    /**
     * Called by the close button, the retain dialog's quit and onClose. GalleryActivity is opened
     * through its own start helper with "main" and false; any other class is opened with a plain
     * explicit Intent.
     */
    override fun finish() {
        super.finish()
        resultActivityClass?.let {
            if (it.name == GalleryActivity::class.java.name) {
                GalleryActivity.start(this, "main", false)
            } else {
                val intent = Intent(this, it)
                startActivity(intent)
            }
        }
    }

    override fun onBackPressed() {
        StatsReporter.logEvent(
            "inapp_billing_ui",
            "close_back",
            "${BillingManager.maxDisplays}-$pendingFlag",
            "ageBannerStyle",
            AppConfig.ageBannerStyle().toString()
        )
        // When the retain dialog is shown, the back press is consumed and the screen stays open.
        if (!tryShowRetainDialog()) {
            super.onBackPressed()
        }
    }

    /**
     * Shows the retain dialog at most once per day; returns true if it was shown.
     */
    private fun tryShowRetainDialog(): Boolean {
        // A special offer suppresses the dialog entirely.
        if (BillingManager.hasSpecialOffer()) {
            return false
        }

        // The time is saved before showing, so a second close on the same day goes straight
        // through. For example, if it was last shown yesterday evening and it is now morning, the
        // days differ, so the dialog is shown and the time updated.
        val currentTime = System.currentTimeMillis()
        val sameDay = TimeUtils.isSameDay(AppConfig.lastRetainTime(), currentTime)
        if (!sameDay) {
            AppConfig.setLastRetainTime(currentTime)
            showRetainDialog()
            return true
        }

        return false
    }

    private fun showRetainDialog() {
        // "Try for free" is passed to the layout (nothing happens if it is null); "quit" finishes
        // the activity.
        val dialog = RetainDialog(this)
        dialog.listener = object : RetainDialog.RetainListener {
            override fun onTryForFree() {
                layout?.onTryForFree()
            }

            override fun onQuit() {
                finish()
            }

        }
        dialog.show()
    }

    /**
     * Same logging and retain check as back, but it finishes directly instead of going through
     * super.onBackPressed.
     */
    override fun onClose() {
        StatsReporter.logEvent(
            "inapp_billing_ui",
            "close",
            "${BillingManager.maxDisplays}-$pendingFlag",
            "ageBannerStyle",
            AppConfig.ageBannerStyle().toString()
        )
        if (!tryShowRetainDialog()) {
            finish()
        }
    }

    /**
     * A failed purchase leaves the screen unchanged. On success the premium view appears, and
     * setVipVisible(false) still refreshes the layout and logs.
     */
    override fun onPurchase(success: Boolean, sku: String?) {
        if (success) {
            setPremiumVisible(true)
            setVipVisible(false)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> finish()
        }
    }

    companion object {
        /**
         * Intent extra keys used only by the companion launchers and onCreate.
         */
        private const val ENTRANCE = "Ie_fgdfgdsjkf"
        private const val RESULT_ACTIVITY_CLAZZ = "IRAC_WEFDKKSDF"

        /**
         * This is companion-wide, so it is shared by all instances. Each startWithListener call
         * overwrites it, including with null, and each startForResult call clears it.
         */
        private var destroyListener: DestroyListener? = null

        /**
         * Null means no banner image. It is applied only when a layout is first built, so it must
         * be set before the screen builds its VIP layout.
         */
        private var bannerImageUrl: String? = null

        /**
         * Computed once, when the companion is initialized.
         */
        private val DEFAULT_BANNER_VIDEO = ResourceUrl.getUrl("ev/qr-video1.mp4")

        private var bannerVideoUrl = DEFAULT_BANNER_VIDEO

        /**
         * Delegates without a listener, which clears any previously stored destroyListener.
         */
        @JvmStatic
        fun launch(context: Context, entrance: String) {
            startWithListener(context, entrance)
        }

        @JvmStatic
        fun launchForResult(context: Context, entrance: String, clz: Class<out Activity>) {
            startForResult(context, entrance, clz)
        }

        fun startWithListener(context: Context, enter: String, listener: DestroyListener? = null) {
            val intent = Intent(context, BillingActivity::class.java)
            // This flag keeps the caller from receiving onUserLeaveHint when the paywall comes to
            // the front.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            intent.putExtra(ENTRANCE, enter)
            context.startActivity(intent)
            StatsReporter.logEvent(
                "inapp_billing_ui",
                "enter",
                enter,
                "ageBannerStyle",
                AppConfig.ageBannerStyle().toString()
            )
            destroyListener = listener
        }

        fun startForResult(context: Context, entrance: String, resultActivityClass: Class<out Activity>) {
            val intent = Intent(context, BillingActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            intent.putExtra(ENTRANCE, entrance)
            // A Class is Serializable, which is why onCreate reads it back with
            // getSerializableExtra.
            intent.putExtra(RESULT_ACTIVITY_CLAZZ, resultActivityClass)
            context.startActivity(intent)
            StatsReporter.logEvent(
                "inapp_billing_ui",
                "enter",
                entrance,
                "ageBannerStyle",
                AppConfig.ageBannerStyle().toString()
            )
            destroyListener = null
        }

        fun setDefaultBannerVideo(video: String?) {
            // Null or empty restores the default URL, and whichever URL results is preloaded.
            bannerVideoUrl = if (video.isNullOrEmpty()) {
                DEFAULT_BANNER_VIDEO
            } else {
                video
            }

            ResourcePreloader.preload(bannerVideoUrl)
        }

        fun setBannerImage(image: String?) {
            // Only a non-empty image is preloaded; an empty string is normalized to null.
            if (!image.isNullOrEmpty()) {
                ResourcePreloader.preload(image)
            }

            bannerImageUrl = if (image.isNullOrEmpty()) {
                null
            } else {
                image
            }
        }
    }
}
