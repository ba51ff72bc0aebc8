/*
 * Wraps an already inflated entry tile so that its icon, title and click handling can be set
 * through one object. create looks up the tile's child views by id once and stores them in private
 * fields, and the setters then act on those cached references. Every lookup and setter goes
 * through a nullable container. A null container or a missing child therefore leaves the matching
 * field null, and the setter for it silently does nothing.
 */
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
        fun create(activity: Activity,
                   container: ViewGroup?,
                   titleResId: Int? = null,
                   iconResId: Int? = null,
                   onClickListener: View.OnClickListener? = null): CollageEntryView {

            val entryView = CollageEntryView()
            entryView.containerView = container
            // Tagging the container with its wrapper lets code that holds only the view get back
            // to this object through getTag.
            entryView.getContainer()?.setTag(entryView)
            entryView.iconImage = entryView.getContainer()?.findViewById(R.id.image_view)
            entryView.titleView = entryView.getContainer()?.findViewById(R.id.text_view)
            entryView.newFlagView = entryView.getContainer()?.findViewById(R.id.newflag_view)
            entryView.crownView = entryView.getContainer()?.findViewById(R.id.iv_crown)
            entryView.downloadView = entryView.getContainer()?.findViewById(R.id.download_view)
            entryView.progressView = entryView.getContainer()?.findViewById(R.id.circle_progress_bar)
            entryView.progressContainer = entryView.getContainer()?.findViewById(R.id.circle_progress_bar_container)
            entryView.progressTextView = entryView.getContainer()?.findViewById(R.id.tv_progress)
            entryView.maskView = entryView.getContainer()?.findViewById(R.id.mask)

            // Title and icon are optional here. A caller may pass neither and set them later, as
            // MainActivity does.
            titleResId?.let {
                entryView.setTitleResource(it)
            }

            iconResId?.let {
                entryView.setIconResource(it)
            }
            if (onClickListener != null) {
                entryView.setOnClickListener(onClickListener)
            }
            return entryView
        }
    }

    fun getContainer(): ViewGroup? {
        return containerView
    }

    fun setOnClickListener(onClickListener: View.OnClickListener?) {
        // The listener goes on the whole container, so clicks arrive carrying the container's view
        // id.
        containerView?.setOnClickListener(onClickListener)
    }

    fun setIconResource(iconResId: Int) {
        iconImage?.setImageResource(iconResId)
    }

    fun setTitleResource(titleResId: Int) {
        titleView?.setText(titleResId)
    }

    private var downloadView: ImageView? = null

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
