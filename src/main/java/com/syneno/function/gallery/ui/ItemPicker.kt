package com.syneno.function.gallery.ui

import com.syneno.bean.ThumbnailBean

/**
 * The photos picked in the gallery, in the order they were picked, each once.
 */
class ItemPicker {
    val picked = mutableListOf<ThumbnailBean>()

    fun pick(bean: ThumbnailBean) {
        if (bean !in picked) {
            picked.add(bean)
        }
    }
}
