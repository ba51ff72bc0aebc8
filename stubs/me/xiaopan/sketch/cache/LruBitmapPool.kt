/*
 * Stand-in for Sketch's LRU bitmap pool: a pool of the given size in bytes.
 */
package me.xiaopan.sketch.cache

import android.content.Context

class LruBitmapPool(context: Context, val maxSize: Int)
