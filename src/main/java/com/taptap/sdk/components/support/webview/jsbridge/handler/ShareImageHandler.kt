/*
 * Saves a base64 image sent by the web page as a JPEG under the app's private files directory and
 * passes the file's absolute path to the constructor callback. handle parses the JSON request,
 * convertBase64ToBitmap strips any data URI prefix and decodes the bitmap, and
 * saveImageToInternalStorage writes it to disk; each step runs only if the step before produced a
 * value.
 */
package com.taptap.sdk.components.support.webview.jsbridge.handler

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import com.taptap.sdk.components.support.webview.jsbridge.JSHandler
import com.taptap.sdk.components.support.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.support.webview.jsbridge.data.request.ShareImageRequest
import com.taptap.sdk.components.support.webview.jsbridge.data.response.JS2NativeResponse
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.decodeFromString

internal class ShareImageHandler(
    override val action: String,
    override val context: Context,
    private val callback: (imagePath: String) -> Unit
) : JSHandler {

    companion object {
        private val TAG = ShareImageHandler::class.java.simpleName
        private const val IMAGE_QUALITY = 100
        private const val IMAGE_DIR = "shared_images"
        private const val IMAGE_PREFIX = "IMG_"
    }

    private fun convertBase64ToBitmap(base64String: String): Bitmap? {
        return try {
            // Removes a prefix such as data:image/png;base64, so that only the raw payload reaches
            // the decoder; a string without this prefix passes through unchanged.
            val cleanBase64 = base64String.replace("data:image/\\w+;base64,".toRegex(), "")
            val decodedBytes = Base64.decode(cleanBase64, Base64.DEFAULT)
            // Returns null when the bytes are not a decodable image; malformed base64 throws
            // instead and is caught below, so both cases yield null.
            BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
        } catch (e: Exception) {
            Log.e(TAG, "Base64转Bitmap失败", e)
            null
        }
    }

    private fun saveImageToInternalStorage(bitmap: Bitmap, fileExtension: String?): File {
        val directory = File(context.filesDir, IMAGE_DIR)
        if (!directory.exists()) {
            directory.mkdirs()
        }

        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val fileName = "$IMAGE_PREFIX$timestamp.$fileExtension"
        val file = File(directory, fileName)
        // Rejects an extension that contains path segments, for example a/b, whose canonical
        // parent would not be shared_images; require throws IllegalArgumentException out of
        // handle.
        require(file.canonicalFile.parentFile == directory.canonicalFile) {
            "invalid file extension"
        }

        FileOutputStream(file).use { fos ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, fos)
            fos.flush()
        }

        return file
    }

    override suspend fun handle(request: JS2NativeRequest): JS2NativeResponse {
        val data = request.data
        val shareImageRequest = Json.decodeFromString<ShareImageRequest>(data)
        // A missing image throws IllegalStateException rather than returning a failed response.
        val base64Image = shareImageRequest.base64Image ?: error("base64 image is null")
        val image = convertBase64ToBitmap(base64Image)
        val result = image?.let {
            saveImageToInternalStorage(
                it,
                shareImageRequest.fileExtension
            )
        }

        if (result != null) {
            // The callback runs on the IO dispatcher, and handle suspends until it returns.
            withContext(Dispatchers.IO) {
                callback(result.absolutePath)
            }
        }
        // Success is reported only when a file was written and the callback ran.
        return JS2NativeResponse(
            result != null,
        )
    }
}
