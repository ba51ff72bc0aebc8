package com.syneno.function.billing

import android.app.Activity

/**
 * Runs the paywall's purchases and closing for its layout.
 */
interface BillingPresenter {
    fun attach(activity: Activity)

    fun setListener(listener: BillingListener)

    fun purchase(sku: String)

    fun close()

    fun release()
}
