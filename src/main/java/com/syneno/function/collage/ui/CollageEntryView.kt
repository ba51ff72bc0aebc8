package com.syneno.function.collage.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.syneno.R
import com.syneno.ui.view.CircleFillProgressView

/**
 * 模板入口项。
 */
class CollageEntryView {

    companion object {
        /**
         * A null container makes every lookup null, so all later setters silently do nothing.
         * Optional arguments are applied only when non-null.
         */
        fun create(activity: Activity,
                   container: ViewGroup?,
                   titleResId: Int? = null,
                   iconResId: Int? = null,
                   onClickListener: View.OnClickListener? = null): CollageEntryView {

            // Child views are looked up once here. The setters act on these cached references
            // only.
            val p = CollageEntryView()
            p.containerView = container
            // The container's tag holds this wrapper, so it lives as long as the view and can be
            // fetched back from it.
            p.getContainer()?.setTag(p)
            p.iconImage = p.getContainer()?.findViewById(R.id.image_view)
            p.titleView = p.getContainer()?.findViewById(R.id.text_view)
            p.newFlagView = p.getContainer()?.findViewById(R.id.newflag_view)
            p.crownView = p.getContainer()?.findViewById(R.id.iv_crown)
            p.iconView = p.getContainer()?.findViewById(R.id.download_view)
            p.progressView = p.getContainer()?.findViewById(R.id.circle_progress_bar)
            p.progressContainer = p.getContainer()?.findViewById(R.id.circle_progress_bar_container)
            p.progressTextView = p.getContainer()?.findViewById(R.id.tv_progress)
            p.maskView = p.getContainer()?.findViewById(R.id.mask)

            titleResId?.let {
                p.setTitleResource(it)
            }

            iconResId?.let {
                p.setIconResource(it)
            }
            if (onClickListener != null) {
                p.setOnClickListener(onClickListener)
            }
            return p
        }
    }

    /**
     * May be null when create received no container.
     */
    fun getContainer(): ViewGroup? {
        return containerView
    }

    fun setOnClickListener(onClickListener: View.OnClickListener?) {
        containerView?.setOnClickListener(onClickListener)
    }

    fun setIconResource(iconResId: Int) {
        iconImage?.setImageResource(iconResId)
    }

    fun setTitleResource(titleResId: Int) {
        titleView?.setText(titleResId)
    }

    private var iconView: ImageView? = null

    private var maskView: View? = null

    private var titleView: TextView? = null
    private var progressView: CircleFillProgressView? = null
    private var progressTextView: TextView? = null
    private var containerView: ViewGroup? = null
    private var progressContainer: ViewGroup? = null
    private var newFlagView: ImageView? = null
    private var crownView: ImageView? = null
    private var iconImage: ImageView? = null
}
