/*
 * Holds an end time and shows the time left until it as HH:MM:SS text. A main-thread Handler
 * reposts a tick that refreshes the text until nothing is left. startCountDown sets the end time
 * and draws once, start begins ticking, and stop or detaching from the window ends it.
 */
package com.syneno.ui.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.TextView
import java.util.Locale

/**
 * Shows the time left as HH:MM:SS and, while started, counts it down each second to zero.
 */
class CountDownView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    private val handler = Handler(Looper.getMainLooper())
    private var endTime = 0L
    private val tick = object : Runnable {
        override fun run() {
            val left = update()
            if (left > 0) {
                // The next tick comes at most a second later, or sooner when less than a second is
                // left, so zero shows on time.
                handler.postDelayed(this, minOf(1000L, left))
            }
        }
    }

    fun startCountDown(millis: Long) {
        endTime = System.currentTimeMillis() + millis
        update()
    }

    fun start() {
        // Removing the tick first keeps repeated start calls from running two ticks at once.
        handler.removeCallbacks(tick)
        handler.post(tick)
    }

    fun stop() {
        handler.removeCallbacks(tick)
    }

    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }

    private fun update(): Long {
        val left = maxOf(0L, endTime - System.currentTimeMillis())
        // Seconds round up, so 1 ms left shows 00:00:01 and 86,400,000 ms shows 24:00:00.
        val seconds = (left + 999) / 1000
        text = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        return left
    }
}
