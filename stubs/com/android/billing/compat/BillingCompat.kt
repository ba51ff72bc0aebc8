/*
 * Stand-in for the store's billing library (not served; billing services are not rebuilt). It
 * keeps the settings the app gives it and answers as the store does for a user who has paid
 * nothing: no purchases, and every purchase refused. Only a test's own call to
 * approvePurchasesForTest lets purchases through.
 */
package com.android.billing.compat

import android.app.Activity
import android.content.Context
import com.android.billing.compat.bean.SkuDetailsItem
import com.android.billing.compat.notice.mode.DiscountProduct

object BillingCompat {
    interface BillingListener {
        fun onPurchasesChanged(purchasedSkus: List<String>)
    }

    interface OnQueryFinishedListener {
        fun onQueryFinished(items: List<SkuDetailsItem>)
    }

    interface PurchaseListener {
        fun onPurchaseFinished(success: Boolean, sku: String?)
    }

    private var publicKey = ""
    private var skus: List<String> = emptyList()
    private var discounts: Map<String, List<DiscountProduct>> = emptyMap()
    private val purchased = LinkedHashSet<String>()
    private var approved = false

    @JvmStatic
    fun setPublicKey(key: String) {
        publicKey = key
    }

    @JvmStatic
    fun setSkuList(list: List<String>) {
        skus = list
    }

    @JvmStatic
    fun getSkuList(): List<String> = skus

    @JvmStatic
    fun setDiscountProducts(products: Map<String, List<DiscountProduct>>) {
        discounts = products
    }

    @JvmStatic
    fun getDiscountProducts(): Map<String, List<DiscountProduct>> = discounts

    /**
     * The purchases the store knows of.
     */
    @JvmStatic
    fun queryPurchases(context: Context): List<String> = purchased.toList()

    @JvmStatic
    fun purchase(activity: Activity, sku: String, listener: PurchaseListener?) {
        if (approved) {
            purchased.add(sku)
        }
        listener?.onPurchaseFinished(approved, sku)
    }

    @JvmStatic
    fun approvePurchasesForTest(value: Boolean) {
        approved = value
    }
}
