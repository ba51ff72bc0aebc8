/*
 * Stand-in for the billing library's discount offer: a product offered for a parent product at a
 * percent of its price for a time in milliseconds.
 */
package com.android.billing.compat.notice.mode

class DiscountProduct(var sku: String, val parentSku: String, var title: String, var description: String,
                      val percent: Int, val duration: Long)
