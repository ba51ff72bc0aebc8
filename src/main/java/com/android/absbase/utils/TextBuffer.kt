/*
 * Collects strings from any thread in a lock-free queue with a running character total, then
 * writes them to a Writer in chunks the size of a char array the caller supplies. The contents
 * stay after flushTo until clear is called.
 */
package com.android.absbase.utils

import java.io.IOException
import java.io.Writer
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

class TextBuffer : Iterable<String> {
    private var queue = ConcurrentLinkedQueue<String>()
    private var length = AtomicInteger(0)

    fun append(str: String): Int {
        val len = str.length
        queue.add(str)
        return length.addAndGet(len)
    }

    @Throws(IOException::class)
    fun flushTo(writer: Writer?, cache: CharArray?) {
        // A null writer, a null cache or a zero-length cache writes nothing and does not flush.
        if (writer == null || cache == null || cache.isEmpty()) return
        val cacheLength = cache.size
        try {
            var cacheRemaining = cacheLength
            var cachePosition = 0
            for (s in this) {
                var length = s.length
                var offset = 0
                while (length > 0) {
                    // Copies as much of the current string as fits in the cache and writes the
                    // cache each time it fills. With a 4-char cache, "abc" then "def" writes
                    // "abcd" once the "d" lands, and "ef" at the end.
                    val delta = if (cacheRemaining > length) length else cacheRemaining
                    val end = offset + delta
                    s.toCharArray(cache, cachePosition, offset, end)
                    cacheRemaining -= delta
                    cachePosition += delta
                    length -= delta
                    if (cacheRemaining == 0) {
                        writer.write(cache, 0, cacheLength)
                        cacheRemaining = cacheLength
                        cachePosition = 0
                    }
                    offset = end
                }
            }

            if (cachePosition > 0)
                writer.write(cache, 0, cachePosition)
            writer.flush()
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }

    }

    fun getLength(): Int {
        return length.get()
    }

    fun clear() {
        queue.clear()
        length.set(0)
    }

    override fun iterator(): Iterator<String> {
        return queue.iterator()
    }
}
