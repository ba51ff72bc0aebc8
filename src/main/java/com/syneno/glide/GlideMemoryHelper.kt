package com.syneno.glide

import com.android.absbase.App
import com.bumptech.glide.Glide

/**
 * Hands the app's memory events to Glide's caches.
 */
object GlideMemoryHelper {
    @JvmStatic
    fun clearMemory() = Glide.get(App.getContext()).clearMemory()

    @JvmStatic
    fun onLowMemory() = Glide.get(App.getContext()).onLowMemory()

    @JvmStatic
    fun onTrimMemory(level: Int) = Glide.get(App.getContext()).onTrimMemory(level)
}
