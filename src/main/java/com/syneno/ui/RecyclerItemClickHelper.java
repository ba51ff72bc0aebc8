package com.syneno.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syneno.ui.adapter.ItemClickAdapter;

/**
 * Turns item view clicks forwarded by the adapter into listener calls with the adapter position
 * and item id.
 */
public class RecyclerItemClickHelper {

    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    private RecyclerView recyclerView;
    private ItemClickAdapter adapter;

    public RecyclerItemClickHelper(RecyclerView recyclerView, ItemClickAdapter adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        // Registers with the adapter, which then sends item view clicks to onClick and
        // onLongClick.
        this.adapter.setItemClickHelper(this);
    }

    public void setClickListener(OnItemClickListener listener) {
        // Null is ignored, so an existing listener cannot be cleared this way.
        if (listener != null) {
            this.clickListener = listener;
        }
    }

    public void setLongClickListener(OnItemLongClickListener listener) {
        if (listener != null) {
            this.longClickListener = listener;
        }
    }

    public void onClick(View v) {
        if (recyclerView != null && adapter != null && clickListener != null) {
            final int itemPosition = recyclerView.getChildAdapterPosition(v);
            // The id comes from the adapter for the resolved position.
            final long itemId = adapter.getItemId(itemPosition);
            clickListener.onItemClick(recyclerView, v, itemPosition, itemId);
        }
    }

    /**
     * Returns false when nothing handles the long click, leaving the event unconsumed.
     */
    public boolean onLongClick(View v) {
        if (recyclerView != null && adapter != null && longClickListener != null) {
            final int itemPosition = recyclerView.getChildAdapterPosition(v);
            final long itemId = adapter.getItemId(itemPosition);
            return longClickListener.onItemLongClick(recyclerView, v, itemPosition, itemId);
        }
        return false;
    }

    public interface OnItemClickListener {

        /**
         * Callback method to be invoked when an item in the RecyclerView has been
         * clicked.
         *
         * @param parent   The RecyclerView holding the clicked item
         * @param view     The item view that was clicked
         * @param position The position of the view in the adapter.
         * @param id       The row id of the item that was clicked.
         */
        void onItemClick(RecyclerView parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {

        boolean onItemLongClick(RecyclerView parent, View view, int position, long id);
    }
}
