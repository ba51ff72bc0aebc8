/*
 * Stand-in for the ad SDK's ad cache: the stand-in loads no ads, so there is nothing to keep.
 */
package com.ads.sdk.cache

class AdCache private constructor() {
    fun clear() {
    }

    companion object {
        private val instance = AdCache()

        fun getInstance(): AdCache = instance
    }
}
