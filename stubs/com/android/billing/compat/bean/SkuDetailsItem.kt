/*
 * Stand-in for the billing library's product details.
 */
package com.android.billing.compat.bean

data class SkuDetailsItem(val sku: String, val price: String)
