/*
 * Stand-in for Sketch's configuration: keeps the bitmap pool it is given.
 */
package me.xiaopan.sketch

import me.xiaopan.sketch.cache.LruBitmapPool

class Configuration {
    private var bitmapPool: LruBitmapPool? = null

    fun setBitmapPool(pool: LruBitmapPool) {
        bitmapPool = pool
    }
}
