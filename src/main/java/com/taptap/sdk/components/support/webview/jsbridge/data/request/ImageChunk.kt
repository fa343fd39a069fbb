/*
 * Gathers base64 image chunks, tells when all have arrived and writes their decoded bytes, joined
 * in list order, to a file.
 */
package com.taptap.sdk.components.support.webview.jsbridge.data.request

import android.util.Base64
import java.io.File

/**
 * [ImageChunk] class.
 */
data class ImageChunk(
    val totalChunks: Int = 0,
    val receivedChunks: List<String> = listOf(),
    val mimeType: String = "image/png",
    val saveAlbum: Boolean = false
) {
    fun isComplete(): Boolean {
        // A totalChunks of 0 means a single unchunked payload; e.g. totalChunks 3 completes once 3
        // or more chunks are held.
        return (totalChunks == 0 && receivedChunks.size == 1) || (totalChunks > 0 && receivedChunks.size >= totalChunks)
    }

    fun reduce(reducer: (ImageChunk) -> ImageChunk): ImageChunk {
        return reducer(this.copy())
    }

    fun decodeToFile(outputFile: File) {
        var decodedBytes = ByteArray(0)
        receivedChunks.forEach { base64Data ->
            val bytes = Base64.decode(base64Data, Base64.DEFAULT)
            decodedBytes += bytes
        }

        outputFile.writeBytes(decodedBytes)
    }
}
