/*
 * Stand-in for the remote-config weighted pick: from "key:weight" pairs such as "0:3,1:1", next()
 * gives a key with a chance in proportion to its weight (here 3 in 4 for "0"), or null when no
 * weight is above 0.
 */
package com.config.remote.random

import java.util.Random

class WeightedRandom private constructor(private val entries: List<Pair<String, Int>>) {
    private val random = Random()

    fun next(): String? {
        val total = entries.sumOf { it.second }
        if (total <= 0) return null
        var r = random.nextInt(total)
        for ((key, weight) in entries) {
            if (r < weight) return key
            r -= weight
        }
        return null
    }

    companion object {
        @JvmStatic
        fun create(spec: String): WeightedRandom {
            val entries = spec.split(',').mapNotNull {
                val parts = it.split(':')
                val weight = parts.getOrNull(1)?.trim()?.toIntOrNull() ?: return@mapNotNull null
                parts[0].trim() to maxOf(weight, 0)
            }
            return WeightedRandom(entries)
        }
    }
}
