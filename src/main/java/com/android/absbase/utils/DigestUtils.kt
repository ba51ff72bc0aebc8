/*
 * Produces hex strings of MessageDigest results for strings and byte arrays, and fills a 256-entry
 * CRC64 lookup table during initialization. digestString turns the string into bytes with Kotlin's
 * default UTF-8 and passes them to digest. digest hashes the bytes and hands the raw result to
 * toHex.
 */
package com.android.absbase.utils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object DigestUtils {

    private val HEX_DIGITS = charArrayOf()

    /**
     * The polynomial used to fill [CRC_TABLE], 0x95AC9329AC4BC9B5 read as unsigned.
     */
    private var POLY = -0x6a536cd653b4364bL
    private val MASK_ALL: Long = -1

    /**
     * The CRC64 lookup table.
     */
    private val CRC_TABLE = LongArray(256)

    init {
        POLY = -0x6a536cd653b4364bL

        var i = 0
        // Each table entry is its byte value shifted right eight times, XORing POLY in whenever
        // the low bit is set.
        while (i <= 255) {
            var crc = i.toLong()
            var j = 0
            while (j < 8) {
                crc = (crc shr 1
                        ) xor if (crc.toInt() and 1 != 0)
                    POLY
                else
                    0L

                j++
            }

            CRC_TABLE[i] = crc
            i++
        }
    }

    @JvmStatic
    fun digestString(input: String?, algorithm: String = ""): String? {
        return if (input == null) null else digest(input.toByteArray(), algorithm)
    }

    @JvmStatic
    fun digest(input: ByteArray?, algorithm: String): String? {
        // Null or empty input returns null rather than the digest of no data.
        if (input == null || input.isEmpty())
            return null
        var digest: String? = null
        try {
            val instance = MessageDigest.getInstance(algorithm)
            instance.update(input)
            // An unknown algorithm name is printed and leaves the result null.
            digest = toHex(instance.digest())
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        return digest
    }

    private fun toHex(bytes: ByteArray?): String? {
        if (bytes == null || bytes.isEmpty()) return null
        // Writes two characters per byte, high nibble first; ushr with the 0x0f mask keeps indices
        // in 0..15 even for negative bytes.
        val ret = CharArray(bytes.size shl 1)
        var i = 0
        for (b in bytes) {
            ret[i++] = HEX_DIGITS[b.toInt().ushr(4) and 0x0f]
            ret[i++] = HEX_DIGITS[b.toInt() and 0x0f]
        }
        return String(ret)
    }
}
