package com.syneno.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syneno.ui.RecyclerItemClickHelper

/**
 * An adapter whose item views hand their clicks and long clicks to a RecyclerItemClickHelper:
 * subclasses set this adapter as each item view's click and long-click listener.
 */
abstract class ItemClickAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>(),
    View.OnClickListener, View.OnLongClickListener {
    private var itemClickHelper: RecyclerItemClickHelper? = null

    fun setItemClickHelper(helper: RecyclerItemClickHelper) {
        itemClickHelper = helper
    }

    override fun onClick(v: View) {
        itemClickHelper?.onClick(v)
    }

    override fun onLongClick(v: View): Boolean = itemClickHelper?.onLongClick(v) ?: false
}
