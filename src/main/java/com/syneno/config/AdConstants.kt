/*
 * Fixed product identifier and channel names, kept as compile-time constants.
 */
package com.syneno.config

object AdConstants {
    const val PRODUCT_ID = "collage"
    const val PRODUCT_CHANNEL = "default"
}
