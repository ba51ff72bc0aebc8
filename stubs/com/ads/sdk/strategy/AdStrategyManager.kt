/*
 * Stand-in for the ad SDK's strategy switch: keeps whether it is on.
 */
package com.ads.sdk.strategy

class AdStrategyManager private constructor() {
    private var enabled = true

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    companion object {
        private val instance = AdStrategyManager()

        fun getInstance(): AdStrategyManager = instance
    }
}
