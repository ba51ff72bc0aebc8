/*
 * start and startWithMode pack the entrance, flag and mode into the intent, and onCreate passes
 * all the intent's extras to a new GalleryFragment as its arguments.
 */
package com.syneno.function.gallery.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.android.absbase.ui.BaseActivity
import com.syneno.R

/**
 * The gallery screen: GalleryFragment, given the entrance, flag and mode of the intent.
 */
class GalleryActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        // Only on a fresh create; after recreation the fragment manager restores the fragment
        // itself, and adding again would put a second copy in the container.
        if (savedInstanceState == null) {
            val fragment = GalleryFragment()
            // An intent without extras gives an empty Bundle, so the fragment's arguments are
            // never null.
            fragment.arguments = intent.extras ?: Bundle()
            fragmentManager.beginTransaction().add(R.id.gallery_container, fragment).commit()
        }
    }

    companion object {
        const val EXTRA_ENTRANCE = "entrance"
        const val EXTRA_FLAG = "flag"
        const val EXTRA_MODE = "mode"
        /**
         * The mode that start passes, 0.
         */
        private const val MODE_NONE = 0

        @JvmStatic
        fun start(context: Context, entrance: String, flag: Boolean) {
            startWithMode(context, entrance, flag, MODE_NONE)
        }

        @JvmStatic
        fun startWithMode(context: Context, entrance: String, flag: Boolean, mode: Int) {
            val intent = Intent(context, GalleryActivity::class.java)
            intent.putExtra(EXTRA_ENTRANCE, entrance)
            intent.putExtra(EXTRA_FLAG, flag)
            intent.putExtra(EXTRA_MODE, mode)
            context.startActivity(intent)
        }
    }
}
