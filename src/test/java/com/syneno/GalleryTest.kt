/*
 * Checks the gallery: opening GalleryActivity in a mode, the grid of photos found in external
 * storage, and picking one with a tap. It also checks the position and id that
 * RecyclerItemClickHelper reports on a standalone ThumbnailGrid. openGallery starts the activity
 * through its start helper, builds it from the started intent and returns the fragment in its
 * container.
 */
package com.syneno

import android.os.Environment
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syneno.app.BaseGalleryFragment
import com.syneno.bean.ThumbnailBean
import com.syneno.function.gallery.ui.GalleryActivity
import com.syneno.function.gallery.ui.GalleryFragment
import com.syneno.function.gallery.ui.ItemPicker
import com.syneno.function.gallery.ui.ThumbnailGrid
import com.syneno.function.gallery.ui.adapter.ListGridAdapter
import com.syneno.ui.RecyclerItemClickHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

class GalleryTest : AppTestBase() {
    private fun openGallery(): GalleryFragment {
        GalleryActivity.startWithMode(app, "main", true, 4)
        val activity = Robolectric.buildActivity(GalleryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Lets posted main-thread work run so the grid's items are in place before the fragment is
        // read.
        idle()
        return activity.fragmentManager.findFragmentById(R.id.gallery_container) as GalleryFragment
    }

    @Test
    fun showsTheDevicesPhotosAndATapPicksOne() {
        val dir = File(Environment.getExternalStorageDirectory(), "DCIM").apply { mkdirs() }
        // Two images with different modified times and a text file; only the images are counted,
        // with the newer one first.
        File(dir, "old.jpg").apply { writeText("jpg"); setLastModified(1_000_000) }
        val newest = File(dir, "new.png").apply { writeText("png"); setLastModified(2_000_000) }
        File(dir, "notes.txt").writeText("text")

        val fragment = openGallery()
        assertEquals(4, fragment.arguments.getInt(GalleryActivity.EXTRA_MODE))
        val grid = fragment.view as RecyclerView
        assertEquals(2, fragment.adapter!!.itemCount)
        grid.getChildAt(0).performClick()
        // The picker is private in BaseGalleryFragment, so reflection reads what the tap picked.
        val pickerField = BaseGalleryFragment::class.java.getDeclaredField("itemPicker").apply { isAccessible = true }
        assertEquals(listOf(newest.path), (pickerField.get(fragment) as ItemPicker).picked.map { it.path })
    }

    @Test
    fun noPhotosGiveAnEmptyGrid() {
        assertEquals(0, openGallery().adapter!!.itemCount)
    }

    @Test
    fun clickHelperReportsPositionAndIdAndKeepsItsListener() {
        val grid = ThumbnailGrid(app, 3)
        val adapter = ListGridAdapter(listOf(ThumbnailBean(10, "a"), ThumbnailBean(20, "b")))
        grid.adapter = adapter
        // Measuring and laying out the grid at 300 by 600 creates the child views that the clicks
        // go to.
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 300, 600)
        val helper = RecyclerItemClickHelper(grid, adapter)
        val clicks = mutableListOf<Pair<Int, Long>>()
        helper.setClickListener { _, _, position, id -> clicks.add(position to id) }
        // Setting a null click listener leaves the earlier one in place, so the click at position
        // 1 still reports id 20.
        helper.setClickListener(null)
        grid.getChildAt(1).performClick()
        assertEquals(listOf(1 to 20L), clicks)
        // With no long-click listener a long click is not consumed; once one is set, it is
        // consumed and reports position 0 and id 10.
        assertFalse(grid.getChildAt(0).performLongClick())
        helper.setLongClickListener { _, _, position, id -> clicks.add(position to id) }
        assertTrue(grid.getChildAt(0).performLongClick())
        assertEquals(0 to 10L, clicks.last())
    }
}
