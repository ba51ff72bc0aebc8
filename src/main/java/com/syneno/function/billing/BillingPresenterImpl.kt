/*
 * attach must come before purchase: it stores the activity, registers this object as the client's
 * purchase listener and restores the purchases the store knows of. release destroys the client and
 * drops the activity and listener, after which purchases and results go nowhere.
 */
package com.syneno.function.billing

import android.app.Activity
import com.android.billing.compat.BillingCompat

/**
 * Buys through the billing client that BillingManager2.create() gives, and tells the listener
 * the result.
 */
class BillingPresenterImpl(private var activity: Activity?, layout: BillingBaseLayout, private val entrance: String) :
    BillingPresenter, BillingCompat.PurchaseListener {
    /**
     * Made once with the presenter and destroyed in release.
     */
    private val billingManager = BillingManager2.create()
    private var listener: BillingListener? = null

    override fun attach(activity: Activity) {
        this.activity = activity
        billingManager.setPurchaseListener(this)
        billingManager.initWithRestore(activity, true)
    }

    override fun setListener(listener: BillingListener) {
        this.listener = listener
    }

    override fun purchase(sku: String) {
        // With no activity, as after release, the purchase request is dropped.
        activity?.let { billingManager.startPurchase(it, sku, entrance) }
    }

    override fun close() {
        listener?.onClose()
    }

    override fun release() {
        billingManager.destroy()
        activity = null
        listener = null
    }

    /**
     * The client reports each outcome here; after release clears the listener it goes unheard.
     */
    override fun onPurchaseFinished(success: Boolean, sku: String?) {
        listener?.onPurchase(success, sku)
    }
}
