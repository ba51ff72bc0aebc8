package com.syneno.data

import com.syneno.stats.UsageStats

/**
 * The main process's data at start: counts the app's opens.
 */
object DataInitializer {
    fun init() {
        UsageStats.addOpenCount()
    }
}
