package com.syneno.function.billing

/**
 * What the paywall hears from its presenter.
 */
interface BillingListener {
    fun onClose()

    fun onPurchase(success: Boolean, sku: String?)
}
