/*
 * Stand-in for the Sketch image library (not served): only its configuration, which holds the
 * bitmap pool the app sets.
 */
package me.xiaopan.sketch

import android.content.Context

class Sketch private constructor(val configuration: Configuration) {
    companion object {
        private var instance: Sketch? = null

        @JvmStatic
        @Synchronized
        fun with(context: Context): Sketch {
            return instance ?: Sketch(Configuration()).also { instance = it }
        }
    }
}
