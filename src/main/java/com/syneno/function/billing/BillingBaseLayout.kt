/*
 * The setters only store values; refresh and start read them later, and the scene item from
 * BillingManager, fetched on each call, takes precedence over them. Child views are looked up by
 * id on each use, so the layout must be inflated with its children first. Without a presenter,
 * clicks do nothing.
 */
package com.syneno.function.billing

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import com.android.absbase.App
import com.bumptech.glide.Glide
import com.syneno.R

/**
 * The paywall's VIP view. It shows the billing item of the current scene (BillingManager.sceneTag)
 * with its texts through BillingManager.resolveText, and its banner: the video while started and
 * the image over it when there is one. Purchase and close go to the presenter.
 */
class BillingBaseLayout(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs), View.OnClickListener {
    /**
     * Set by setBillingPresenter and cleared by destroy; every click path goes through it with a
     * safe call.
     */
    private var presenter: BillingPresenter? = null
    private var bannerImageUrl: String? = null
    private var bannerVideoUrl: String? = null
    private var entrance = ""

    /**
     * Each getter calls findViewById anew, so these work only once the layout's children are
     * inflated.
     */
    private val titleView get() = findViewById<TextView>(R.id.tv_billing_title)
    private val descriptionView get() = findViewById<TextView>(R.id.tv_billing_description)
    private val purchaseButton get() = findViewById<Button>(R.id.btn_billing_purchase)
    private val bannerImage get() = findViewById<ImageView>(R.id.iv_billing_banner)
    private val bannerVideo get() = findViewById<VideoView>(R.id.vv_billing_banner)

    /**
     * Listeners are attached here because the children exist only after inflation finishes; this
     * layout listens to both and onClick tells them apart by id.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        purchaseButton.setOnClickListener(this)
        findViewById<View>(R.id.iv_billing_close).setOnClickListener(this)
    }

    fun setBillingPresenter(presenter: BillingPresenter) {
        this.presenter = presenter
    }

    fun setCurrentBannerImageUrl(url: String?) {
        bannerImageUrl = url
    }

    fun setCurrentBannerVideoUrl(url: String?) {
        bannerVideoUrl = url
    }

    fun setEnter(entrance: String) {
        this.entrance = entrance
    }

    /**
     * Fetched again on each call, so a scene change in BillingManager shows at the next refresh,
     * start or purchase.
     */
    private fun sceneItem() = BillingManager.getSceneConfig(BillingManager.sceneTag)

    fun refresh() {
        val item = sceneItem()
        // A null from resolveText leaves the view's current text in place.
        BillingManager.resolveText(item?.title)?.let { titleView.text = it }
        BillingManager.resolveText(item?.dest)?.let { descriptionView.text = it }
        BillingManager.resolveText(item?.btnTitle)?.let { purchaseButton.text = it }
        // The scene's banner path wins and the set URL is used only when that path or the item is
        // null; an empty scene path is kept, so it hides the banner.
        val image = item?.bannerImagePath ?: bannerImageUrl
        if (image.isNullOrEmpty()) {
            bannerImage.visibility = View.GONE
        } else {
            bannerImage.visibility = View.VISIBLE
            Glide.with(bannerImage).load(image).into(bannerImage)
        }
    }

    fun start() {
        // Same precedence as the image in refresh; with no address the video view is left
        // untouched.
        val video = sceneItem()?.bannerVideoPath ?: bannerVideoUrl
        if (!video.isNullOrEmpty()) {
            bannerVideo.setVideoPath(video)
            bannerVideo.start()
        }
    }

    fun stop() {
        bannerVideo.stopPlayback()
    }

    fun destroy() {
        // Stops playback before dropping the presenter; only the reference is cleared, release is
        // not called on it.
        stop()
        presenter = null
    }

    /**
     * Takes the same purchase path as the purchase button.
     */
    fun onTryForFree() {
        purchase()
    }

    private fun purchase() {
        // With no scene item, BillingManager.yearSku is bought.
        presenter?.purchase(sceneItem()?.id ?: BillingManager.yearSku)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_billing_purchase -> purchase()
            R.id.iv_billing_close -> presenter?.close()
        }
    }

    companion object {
        @JvmStatic
        fun create(layoutId: Int, parent: ViewGroup?): BillingBaseLayout {
            // Without a parent, the app context inflates it; attachToRoot is false, so the caller
            // adds the view, and the cast fails if the layout's root is not this class.
            return LayoutInflater.from(parent?.context ?: App.getContext()).inflate(layoutId, parent, false) as BillingBaseLayout
        }
    }
}
