/*
 * Backs the gallery grid with a fixed list: each holder is a bare ImageView sized from a dp
 * constant, and binding loads the photo's file through Glide. This adapter is set as each view's
 * click and long-click listener, through ItemClickAdapter.
 */
package com.syneno.function.gallery.ui.adapter

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syneno.bean.ThumbnailBean
import com.syneno.ui.adapter.ItemClickAdapter
import java.io.File

/**
 * The gallery's thumbnails, each a square-cropped image of its photo.
 */
class ListGridAdapter(private val items: List<ThumbnailBean>) : ItemClickAdapter<ListGridAdapter.Holder>() {
    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    fun getItem(position: Int): ThumbnailBean = items[position]

    override fun getItemCount(): Int = items.size

    /**
     * Returns the bean's id, which GalleryFragment derives from the path hash.
     */
    override fun getItemId(position: Int): Long = items[position].id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val image = ImageView(parent.context)
        // Converts dp to pixels: at density 2.0 each row is 240 px tall, while the width fills the
        // column.
        val size = (THUMBNAIL_DP * parent.resources.displayMetrics.density).toInt()
        image.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        // The adapter itself listens, so taps reach its ItemClickAdapter handling.
        image.setOnClickListener(this)
        image.setOnLongClickListener(this)
        return Holder(image)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        Glide.with(holder.image).load(File(items[position].path)).centerCrop().into(holder.image)
    }

    private companion object {
        const val THUMBNAIL_DP = 120
    }
}
