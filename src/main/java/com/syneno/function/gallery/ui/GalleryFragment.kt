/*
 * onCreateView builds the grid, fills its adapter from a scan of external storage done right there
 * while the view is created, and routes taps through RecyclerItemClickHelper to
 * onThumbnailSelected, which adds the photo to the ItemPicker. The adapter, grid and picker are
 * handed to BaseGalleryFragment's members.
 */
package com.syneno.function.gallery.ui

import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.syneno.app.BaseGalleryFragment
import com.syneno.bean.ThumbnailBean
import com.syneno.function.gallery.ui.adapter.ListGridAdapter
import com.syneno.ui.RecyclerItemClickHelper

/**
 * The photos on the device's storage, newest first, as a grid of thumbnails; a tap picks one.
 * Its arguments hold the entrance, flag and mode it was opened with.
 */
class GalleryFragment : BaseGalleryFragment() {
    private var gridAdapter: ListGridAdapter? = null

    override val columnCount: Int
        get() = 3

    override val adapter: ListGridAdapter?
        get() = gridAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // columnCount is 3, so the grid is three thumbnails wide.
        val grid = ThumbnailGrid(inflater.context, columnCount)
        val listAdapter = ListGridAdapter(loadPhotos())
        grid.adapter = listAdapter
        RecyclerItemClickHelper(grid, listAdapter).setClickListener { _, _, position, _ ->
            onThumbnailSelected(listAdapter.getItem(position), position)
        }
        gridAdapter = listAdapter
        thumbnailGrid = grid
        // A new picker each time the view is created, so earlier picks are not kept.
        itemPicker = ItemPicker()
        return grid
    }

    override fun onThumbnailSelected(bean: ThumbnailBean, index: Int) {
        itemPicker?.pick(bean)
    }

    private fun loadPhotos(): List<ThumbnailBean> {
        // Walks the whole storage tree; hidden folders are skipped with all they contain,
        // extensions match case-insensitively (IMG.JPG counts), and each id is the path's hash, so
        // two paths with equal hashes share an id.
        return Environment.getExternalStorageDirectory().walkTopDown()
            .onEnter { !it.isHidden }
            .filter { it.isFile && it.extension.lowercase() in PHOTO_EXTENSIONS }
            .sortedByDescending { it.lastModified() }
            .map { ThumbnailBean(it.path.hashCode().toLong(), it.path) }
            .toList()
    }

    private companion object {
        /**
         * Lowercase only, compared with the lowercased extension.
         */
        val PHOTO_EXTENSIONS = setOf("jpg", "jpeg", "png", "webp", "gif", "bmp")
    }
}
