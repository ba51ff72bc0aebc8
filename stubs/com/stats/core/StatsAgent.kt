/*
 * Stand-in for the stats SDK (not served): instead of sending events it appends each one, as a
 * line of JSON, to stats_events.log in the app's files folder, where a run can read them.
 */
package com.stats.core

import android.content.Context
import org.json.JSONObject
import java.io.File

object StatsAgent {
    private var debug = false

    @JvmStatic
    fun setDebug(value: Boolean) {
        debug = value
    }

    @JvmStatic
    fun isDebug(): Boolean = debug

    @JvmStatic
    fun init(context: Context, channel: Int, key: String, autoSend: Boolean, debugMode: Boolean, reportCrash: Boolean) {
    }

    class EventBuilder(private val context: Context, private val eventId: String) {
        private val attributes = JSONObject()

        fun addAttribute(key: String, value: String): EventBuilder {
            attributes.put(key, value)
            return this
        }

        fun commit() {
            val line = JSONObject().put("event", eventId).put("attributes", attributes).toString()
            synchronized(StatsAgent) {
                File(context.filesDir, "stats_events.log").appendText(line + "\n")
            }
        }
    }
}
