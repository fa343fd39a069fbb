/*
 * Computes a file's MD5 as lowercase hex, reading the file in DEFAULT_BUFFER_SIZE chunks so the
 * whole file is never held in memory.
 */
package com.taptap.sdk.relation.internal.utils

import java.io.File
import java.io.InputStream
import java.security.MessageDigest

object MD5Utils {
    /**
     * Lazy sequence of read counts that ends when read returns -1; each count tells how many bytes
     * of the shared buffer are valid.
     */
    private fun InputStream.bytesRead(bs: ByteArray) = generateSequence {
        when (val count = read(bs)) {
            -1 -> null
            else -> count
        }
    }

    fun File.calculateMD5(): String {
        val md = MessageDigest.getInstance("MD5")
        inputStream().use { stream ->
            val bs = ByteArray(DEFAULT_BUFFER_SIZE)
            stream.bytesRead(bs).forEach { md.update(bs, 0, it) }
        }
        // Each digest byte becomes two hex digits, for example 10 becomes 0a, giving 32
        // characters.
        return md.digest().joinToString("") { String.format("%02x", it) }
    }
}
