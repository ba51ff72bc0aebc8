/*
 * Defines the billing interface that screens such as the main activity call, with every method a
 * no-op. Setters ignore their listeners, queries return an empty list, null or an empty price
 * text, and purchase and refresh calls do nothing. Subclasses override these members, and create
 * picks which concrete class a caller gets.
 */
package com.syneno.function.billing

import android.app.Activity
import android.content.Context
import com.android.billing.compat.BillingCompat
import com.android.billing.compat.bean.SkuDetailsItem
import com.syneno.app.AppConfig

/**
 * 内购管理类。
 */
open class BillingManager2 {
    open fun setListener(listener: BillingCompat.BillingListener) {

    }

    open fun init(context: Context) {

    }

    open fun initWithRestore(context: Context, restore: Boolean) {

    }

    open fun getSkuDetailsList(): List<SkuDetailsItem>? {
        return ArrayList()
    }

    open fun setOnQueryFinishedListener(onQueryFinishedListener: BillingCompat.OnQueryFinishedListener) {

    }

    open fun setPurchaseListener(purchaseListener: BillingCompat.PurchaseListener) {

    }

    open fun getSkuDetails(sku: String?): SkuDetailsItem? {
        return null
    }

    open fun getPriceText(priceType: String, removeDecimal: Boolean): String {
        return ""
    }

    open fun destroy() {

    }

    open fun refresh() {

    }

    open fun getDefaultText(): String? {
        return null
    }

    open fun getChildText(childId: String): String? {
        return null
    }

    open fun startPurchase(activity: Activity, sku: String, scene: String) {

    }

    companion object {
        fun create(): BillingManager2 {
            // BillingManagerStub is returned only when AppConfig does not disable billing and
            // BillingManager reports active. In every other case the caller gets this no-op base
            // class.
            return if (!AppConfig.isBillingDisabled() && BillingManager.isActive) {
                BillingManagerStub()
            } else {
                BillingManager2()
            }
        }
    }
}
