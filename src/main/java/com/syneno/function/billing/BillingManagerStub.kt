package com.syneno.function.billing

import android.app.Activity
import android.content.Context
import com.android.billing.compat.BillingCompat

/**
 * The billing client while billing is active, on the store's billing library.
 */
class BillingManagerStub : BillingManager2() {
    private var context: Context? = null
    private var purchaseListener: BillingCompat.PurchaseListener? = null
    private var purchases: List<String> = emptyList()

    override fun setPurchaseListener(purchaseListener: BillingCompat.PurchaseListener) {
        this.purchaseListener = purchaseListener
    }

    /**
     * With restore, the purchases the store knows of are read at once.
     */
    override fun initWithRestore(context: Context, restore: Boolean) {
        this.context = context.applicationContext
        if (restore) {
            refresh()
        }
    }

    override fun refresh() {
        context?.let { purchases = BillingCompat.queryPurchases(it) }
    }

    override fun startPurchase(activity: Activity, sku: String, scene: String) {
        BillingCompat.purchase(activity, sku, purchaseListener)
    }

    override fun destroy() {
        context = null
        purchaseListener = null
    }
}
