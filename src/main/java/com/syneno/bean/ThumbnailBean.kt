package com.syneno.bean

/**
 * A photo on the device's storage.
 */
data class ThumbnailBean(val id: Long, val path: String)
