/*
 * Base class for gallery fragments. It holds the enabled and pending-update flags and references
 * to an item picker and a thumbnail grid, and gives empty defaults for the lifecycle, click, drag,
 * key and selection hooks, which subclasses override. By default it has zero columns, no adapter,
 * and every boolean hook returns false.
 */
package com.syneno.app

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import com.android.absbase.ui.BaseFragment
import com.syneno.bean.ThumbnailBean
import com.syneno.function.gallery.ui.ItemPicker
import com.syneno.function.gallery.ui.ThumbnailGrid
import com.syneno.function.gallery.ui.adapter.ListGridAdapter

open class BaseGalleryFragment : BaseFragment() {

    @JvmField
    protected var enabled: Boolean = false

    @JvmField
    var pendingUpdate: Boolean = false

    @JvmField
    protected var itemPicker: ItemPicker? = null

    @JvmField
    protected var thumbnailGrid: ThumbnailGrid? = null

    open val columnCount: Int
        get() = 0

    open val adapter: ListGridAdapter?
        get() = null

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()

    }

    open fun setEnabled(value: Boolean) {
        enabled = value
    }

    open fun onPrepare() {

    }

    open fun onReset() {

    }

    open fun onDoubleClick(view: View) {

    }

    open fun onFinish() {

    }

    open fun onClick(view: View) {

    }

    open fun onLongClick(view: View): Boolean {
        return false
    }

    open fun onDragStart(view: View) {

    }

    open fun onKeyPressed(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    open fun onThumbnailSelected(bean: ThumbnailBean, index: Int) {

    }

    /**
     * super is not called, so BaseFragment's own result handling is skipped unless a subclass
     * calls it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }
}
