/*
 * The chunks of one image received so far, keyed by index, so they may arrive in any order; once
 * complete they are decoded in index order into one file.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.data.request

import android.util.Base64
import java.io.File

internal data class ImageChunk(
    val totalChunks: Int,
    val receivedChunks: Map<Int, String> = emptyMap(),
    val mimeType: String,
    val saveAlbum: Boolean,
) {
    val receivedCount: Int get() = receivedChunks.size

    /** The indices still missing, or null when the image is a single piece (totalChunks 0). */
    val missingChunkIndices: List<Int>?
        get() = if (totalChunks > 0) (0 until totalChunks).filterNot { it in receivedChunks } else null

    fun isComplete(): Boolean =
        (totalChunks == 0 && receivedCount == 1) || (totalChunks > 0 && missingChunkIndices!!.isEmpty())

    fun reduce(block: ImageChunk.() -> ImageChunk): ImageChunk = block(this)

    fun decodeToFile(outputFile: File) {
        outputFile.outputStream().use { out ->
            receivedChunks.toSortedMap().values.forEach { out.write(Base64.decode(it, Base64.DEFAULT)) }
        }
    }
}
