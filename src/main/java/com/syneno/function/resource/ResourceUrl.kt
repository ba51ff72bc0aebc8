package com.syneno.function.resource

import com.android.absbase.App
import com.syneno.R

/**
 * Addresses of the app's remote resources, under the base address that the resource_base_url
 * setting gives.
 */
object ResourceUrl {
    @JvmStatic
    fun getUrl(path: String): String {
        return App.getContext().getString(R.string.resource_base_url).trimEnd('/') + "/" + path.trimStart('/')
    }
}
