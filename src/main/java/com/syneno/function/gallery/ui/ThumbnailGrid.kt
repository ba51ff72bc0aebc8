/*
 * A RecyclerView that sets its own grid layout manager when built, so callers only attach an
 * adapter.
 */
package com.syneno.function.gallery.ui

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The gallery's grid of thumbnails, columnCount wide.
 */
class ThumbnailGrid(context: Context, columnCount: Int) : RecyclerView(context) {
    init {
        layoutManager = GridLayoutManager(context, columnCount)
    }
}
