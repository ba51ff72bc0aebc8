/*
 * Sends named events to StatsAgent, with attributes given as flat key/value pairs, either as
 * varargs or as a list. Each call builds one EventBuilder, adds the pairs whose key and value are
 * both non-empty, and commits it. A null event id sends nothing.
 */
package com.talmetec

import android.text.TextUtils
import com.android.absbase.App
import com.stats.core.StatsAgent

object StatsReporter {

    fun logEventWithSubtype(statsEvent: String?, subEvent: String?, vararg attributes: String?) {
        // The two parts are joined with an underscore, so ("share", "fb") becomes "share_fb", and
        // a null part appears as the text "null".
        logEvent("${statsEvent}_$subEvent", *attributes)
    }

    fun logEvent(eventId: String?, vararg attributes: String?) {
        if (eventId == null) {
            return
        }
        val builder = StatsAgent.EventBuilder(App.getContext(), eventId)
        // In debug mode an odd number of attributes throws at once, so an unpaired key is caught
        // during development.
        if (StatsAgent.isDebug() && attributes.size % 2 != 0) {
            throw RuntimeException("statisics attributes size %2 != 0")
        }
        if (attributes.size >= 2) {
            // Attributes come as consecutive key/value pairs
            for (index in attributes.indices step 2) {
                // Example: attributes ("src", "home", "mode", "") add only src=home, because a
                // pair with an empty key or value is skipped.
                if (TextUtils.isEmpty(attributes[index])) {
                    continue
                }
                if (TextUtils.isEmpty(attributes[index + 1])) {
                    continue
                }
                builder.addAttribute(attributes[index]!!, attributes[index + 1]!!)
            }
        }
        builder.commit()
    }

    fun logEventList(eventId: String?, keyValues: List<String>?) {
        if (eventId == null) {
            return
        }
        val builder = StatsAgent.EventBuilder(App.getContext(), eventId)
        if (StatsAgent.isDebug() && (keyValues != null) && keyValues.size % 2 != 0) {
            throw RuntimeException("statisics attributes size %2 != 0")
        }
        // A null or single-item list adds no attributes, but the event is still committed.
        if (keyValues != null && keyValues.size >= 2) {
            // Values come as consecutive key/value pairs
            for (index in keyValues.indices step 2) {
                if (TextUtils.isEmpty(keyValues[index])) {
                    continue
                }
                if (TextUtils.isEmpty(keyValues[index + 1])) {
                    continue
                }
                builder.addAttribute(keyValues[index], keyValues[index + 1])
            }
        }
        builder.commit()
    }
}
