/*
 * Shows a non-cancelable retention dialog that offers a free trial or quitting, reports the choice
 * through RetainListener and logs a show event. initWindow inflates the layout, picks the
 * try-button text from AppConfig.retainStyle and sets the close button's transparency from
 * BillingManager.limit. It also staggers four image pop-in animations and starts a countdown to 24
 * hours after AppConfig.lastRetainTime. Each of the three buttons notifies the listener and then
 * dismisses, and every dismissal stops the countdown.
 */
package com.syneno.billing.retain

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.talmetec.StatsReporter
import com.android.absbase.utils.TimeUtils
import com.syneno.R
import com.syneno.app.AppConfig
import com.syneno.function.billing.BillingManager
import com.syneno.ui.StyledDialog
import com.syneno.ui.view.CountDownView

class RetainDialog(context: Context) : StyledDialog(context), View.OnClickListener {
    interface RetainListener {
        fun onTryForFree()
        fun onQuit()
    }

    private var titleText: TextView? = null
    private var descriptionText: TextView? = null
    private var image1: ImageView? = null
    private var image2: ImageView? = null
    private var image3: ImageView? = null
    private var image4: ImageView? = null
    private var tryButton: Button? = null
    private var quitButton: Button? = null
    private var closeButton: ImageView? = null
    private var countDownView: CountDownView? = null

    /**
     * When this is null, clicks only dismiss the dialog.
     */
    var listener: RetainListener? = null

    private var timeCountTip: TextView? = null

    override fun initWindow(context: Context) {
        super.initWindow(context)
        setContentView(R.layout.dialog_retain)
        titleText = findViewById<TextView>(R.id.tv_retain_title)
        descriptionText = findViewById<TextView>(R.id.tv_retain_description)
        image1 = findViewById<ImageView>(R.id.iv_premium_dialog_01)
        image2 = findViewById<ImageView>(R.id.iv_premium_dialog_02)
        image3 = findViewById<ImageView>(R.id.iv_premium_dialog_03)
        image4 = findViewById<ImageView>(R.id.iv_premium_dialog_04)
        tryButton = findViewById<Button>(R.id.btn_try_for_free)
        closeButton = findViewById<ImageView>(R.id.iv_close)

        // A retainStyle of 1 selects the regular label; any other value selects the test label.
        if (AppConfig.retainStyle() == 1) {
            tryButton?.text = context.getString(R.string.gp_retain_try_for_free)
        } else {
            tryButton?.text = context.getString(R.string.gp_retain_try_for_free_test)
        }
        quitButton = findViewById<Button>(R.id.btn_quit)
        tryButton?.setOnClickListener(this)
        quitButton?.setOnClickListener(this)
        closeButton?.setOnClickListener(this)
        // Alpha is limit divided by 100, so a limit of 30 gives an opacity of 0.3.
        closeButton?.alpha = BillingManager.limit / 100f
        // The back key and outside touches cannot close it, so the dialog is left only through
        // onClick, which always reaches the listener first.
        setCancelable(false)
        playEntranceAnimation()
        updateCountDown()
        StatsReporter.logEvent(
            "iab_rt_show",
            "style",
            AppConfig.retainDisplayStyle().toString(),
            "ageBannerStyle",
            AppConfig.ageBannerStyle().toString()
        )
    }

    /**
     * Counts down to 24 hours after lastRetainTime. For example, if it started 20 hours ago, the
     * countdown runs for 4 hours (14,400,000 ms). Once 24 hours have passed, the tip is hidden and
     * the view is not started.
     */
    private fun updateCountDown() {
        timeCountTip = findViewById<TextView>(R.id.time_count_tip)
        countDownView = findViewById<CountDownView>(R.id.countDownView)

        // BillingActivity saves lastRetainTime just before showing, so in that flow this is near
        // zero and the countdown starts at almost a full day.
        val timeAfterSaveShown: Long =
            System.currentTimeMillis() - AppConfig.lastRetainTime()
        val dayMillis: Long = TimeUtils.getDayMillis()
        if (timeAfterSaveShown < dayMillis) {
            timeCountTip?.visibility = View.VISIBLE
            val targetTime: Long = dayMillis - timeAfterSaveShown
            countDownView?.startCountDown(targetTime)
            countDownView?.start()
        } else {
            timeCountTip?.visibility = View.GONE
        }
    }

    private fun playEntranceAnimation() {
        // The same holders are shared by all four animators. Each image fades in while scaling 0
        // to 1.1 to 1 over 500 ms. Delays of 0, 500, 1000 and 1500 ms start each image as the
        // previous one ends, so the last finishes at 2000 ms.
        val alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        val sX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1.1f, 1f)
        val sY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1.1f, 1f)
        val duration = 500L
        ObjectAnimator
            .ofPropertyValuesHolder(
                image1, alpha, sX, sY
            ).setDuration(duration).start()
        ObjectAnimator.ofPropertyValuesHolder(image2, alpha, sX, sY)
            .setDuration(duration).apply {
                startDelay = 500
                start()
            }
        ObjectAnimator.ofPropertyValuesHolder(image3, alpha, sX, sY)
            .setDuration(duration).apply {
                startDelay = 1000
                start()
            }
        ObjectAnimator.ofPropertyValuesHolder(image4, alpha, sX, sY)
            .setDuration(duration).apply {
                startDelay = 1500
                start()
            }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The listener runs before dismiss; on the activity side, quit finishes the paywall.
            R.id.btn_try_for_free -> {
                listener?.onTryForFree()
                dismiss()
            }
            R.id.btn_quit, R.id.iv_close -> {
                listener?.onQuit()
                dismiss()
            }
        }
    }

    override fun dismiss() {
        // Stopping here covers every close path, including both button branches.
        countDownView?.stop()
        super.dismiss()
    }
}
