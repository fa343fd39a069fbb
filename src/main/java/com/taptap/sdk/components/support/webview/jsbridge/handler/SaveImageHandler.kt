/*
 * Rebuilds images that page script sends as base64 chunks, writes each finished image to
 * app-private storage, optionally copies it to the public Pictures album and reports the outcome
 * back to the page. handle decodes a SaveImageRequest and passes it to processImageChunk. That
 * method collects chunks per imageId in the imageChunks map, which is shared across calls. When
 * the collected entry reports complete, createImageFile picks the target file and saveImage
 * decodes and copies it. The result is then sent to the page as a JavaScript event.
 */
package com.taptap.sdk.components.support.webview.jsbridge.handler

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.taptap.sdk.components.support.webview.jsbridge.JSContext
import com.taptap.sdk.components.support.webview.jsbridge.JSHandler
import com.taptap.sdk.components.support.webview.jsbridge.data.request.ImageChunk
import com.taptap.sdk.components.support.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.support.webview.jsbridge.data.request.SaveImageRequest
import com.taptap.sdk.components.support.webview.jsbridge.data.response.ImageSaveStatusData
import com.taptap.sdk.components.support.webview.jsbridge.data.response.JS2NativeResponse
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

internal class SaveImageHandler constructor(
    override val action: String,
    override val context: Context
) : JSHandler {

    /**
     * Keyed by imageId; it keeps partial images between handle calls, so each chunk list grows in
     * arrival order.
     */
    private val imageChunks = mutableMapOf<String, ImageChunk>()

    /**
     * Example: imageId "../x" with extension "png" resolves outside web_images, fails the
     * startsWith check and throws. The trailing separator in basePath stops a sibling such as
     * web_images2 from passing the check.
     */
    internal fun createImageFile(context: Context, imageId: String, extension: String): File {
        val dir = context.getDir("web_images", Context.MODE_PRIVATE)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val file = File(dir, "$imageId.$extension")
        val basePath = dir.canonicalPath + File.separator
        if (!file.canonicalPath.startsWith(basePath)) {
            throw IllegalArgumentException("invalid image file name: $imageId.$extension")
        }
        return file
    }

    /**
     * Asks the media scanner to index a file written directly to public storage, which the legacy
     * album path needs.
     */
    private fun mediaScan(context: Context, path: String) {
        val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val file = File(path)
        scanIntent.setData(Uri.fromFile(file))
        context.sendBroadcast(scanIntent)
    }

    private suspend fun processImageChunk(
        context: JSContext,
        saveImageRequest: SaveImageRequest
    ) = withContext(Dispatchers.IO) {
        val imageId = saveImageRequest.imageId
        // Only the first chunk for an id sets totalChunks, mimeType and saveAlbum; later requests'
        // values for these fields are not used.
        val imageChunk = imageChunks.getOrPut(imageId) {
            ImageChunk(
                saveImageRequest.totalChunks,
                mimeType = saveImageRequest.mimeType,
                saveAlbum = saveImageRequest.saveAlbum
            )
        }.reduce {
            // 将新块数据追加到已接收的块列表末尾
            val updatedList = it.receivedChunks + saveImageRequest.base64Data
            // Returns a copy with this request's base64Data appended at the end of the received
            // list.
            it.copy(receivedChunks = updatedList)
        }

        // The entry is updated by copy, so it must be written back here or the appended chunk is
        // lost before the next call.
        imageChunks[imageId] = imageChunk
        // 检查是否收到所有块
        if (imageChunk.isComplete()) {
            imageChunks.remove(imageId)
            // 创建图片文件
            val imageFile = createImageFile(
                this@SaveImageHandler.context,
                imageId,
                saveImageRequest.fileExtension
            )

            val saveImageStatus = saveImage(imageChunk, imageFile, imageId)
            context.evaluateJavascript(
                "javascript:webviewEmit('notifyImageSaveStatusChanged','${
                    Json.encodeToString(
                        saveImageStatus
                    )
                }');"

            )
        }
    }


    /**
     * Builds the status in two steps: saved reflects whether decodeToFile succeeded, and
     * albumSaved is set only when saveAlbum is true. Otherwise it keeps ImageSaveStatusData's
     * default. Example: a decode failure with saveAlbum true gives saved=false and albumSaved=false
     * without attempting the album copy.
     */
    internal fun saveImage(
        imageChunk: ImageChunk,
        imageFile: File,
        imageId: String
    ): ImageSaveStatusData {
        val saveImageStatusData = ImageSaveStatusData(imageId)
        val copy = try {
            imageChunk.decodeToFile(imageFile)
            saveImageStatusData.copy(saved = true)
        } catch (e: Exception) {
            saveImageStatusData.copy(saved = false)
        }
        val saveToAlbum = if (imageChunk.saveAlbum) {
            try {
                check(copy.saved)
                saveToAlbum(context, imageFile)
                copy.copy(albumSaved = true)
            } catch (e: Exception) {
                copy.copy(albumSaved = false)
            }
        } else {
            copy
        }
        return saveToAlbum
    }


    /**
     * 保存图片到系统相册
     * @param context 应用上下文
     * @param sourceFile 源图片文件
     */
    private fun saveToAlbum(context: Context, sourceFile: File) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 (API 29) 及以上版本使用MediaStore API
            saveToAlbumAndroidQAbove(context, sourceFile)
        } else {
            // Android 10以下版本使用传统方式
            saveToAlbumLegacy(context, sourceFile)
        }
    }

    /**
     * 使用MediaStore API保存图片到相册（Android 10+）
     * @param context 应用上下文
     * @param sourceFile 源图片文件
     */
    private fun saveToAlbumAndroidQAbove(context: Context, sourceFile: File) {
        val contentValues = ContentValues().apply {
            // 设置文件显示名称
            put(MediaStore.Images.Media.DISPLAY_NAME, "TapSDK_${System.currentTimeMillis()}.jpg")
            // 设置MIME类型
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            // 标记为待处理，并设置文件保存路径（不包含文件名）
            put(MediaStore.MediaColumns.IS_PENDING, 1)
            put(
                MediaStore.MediaColumns.RELATIVE_PATH,
                Environment.DIRECTORY_PICTURES + "/TapSDK"
            )
        }

        val resolver = context.contentResolver
        // A null uri means nothing is written, so it is raised as an exception.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            ?: throw IllegalStateException("MediaStore insert returned null")

        if (uri != null) {
            // Errors here delete the pending row and are rethrown, so saveImage sees them.
            try {
                // 使用Kotlin的use函数自动管理资源关闭
                resolver.openOutputStream(uri)?.use { outputStream ->
                    FileInputStream(sourceFile).use { inputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }
                // 标记文件保存完成
                contentValues.clear()
                // IS_PENDING stays 1 while the bytes are written, which hides the item from other
                // apps; resetting it to 0 publishes it.
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(uri, contentValues, null, null)
            } catch (e: Exception) {
                // 如果出现异常，删除已创建的记录
                resolver.delete(uri, null, null)
                throw e
            }
        }
    }

    /**
     * 使用传统方式保存图片到相册（Android 10以下）
     * @param context 应用上下文
     * @param sourceFile 源图片文件
     */
    private fun saveToAlbumLegacy(context: Context, sourceFile: File) {
        // 获取外部存储公共目录
        val picturesDir =
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TapSDK")

        // 确保目录存在
        if (!picturesDir.exists()) {
            // The result of mkdirs is not checked; if the folder is missing, copyTo below fails
            // and the catch rethrows it.
            picturesDir.mkdirs()
        }

        // 创建目标文件
        val destinationFile = File(picturesDir, "TapSDK_${System.currentTimeMillis()}.jpg")

        // Names come from the current time in milliseconds, so two saves in the same millisecond
        // overwrite each other because overwrite is true.
        try {
            // 复制文件
            sourceFile.copyTo(destinationFile, overwrite = true)

            // 通知媒体扫描器更新相册
            mediaScan(context, destinationFile.absolutePath)
        } catch (e: Exception) {
            // 保存失败时向上抛出
            throw e
        }
    }


    /**
     * A malformed request throws out of handle; the delegate turns that into a null result for the
     * page.
     */
    override suspend fun handle(request: JS2NativeRequest): JS2NativeResponse {
        val saveImageRequest = Json.decodeFromString<SaveImageRequest>(request.data)
        // 处理图片块
        processImageChunk(request.jsContext, saveImageRequest)

        // Success means the chunk was accepted; whether the image was saved reaches the page only
        // through the notifyImageSaveStatusChanged event.
        return JS2NativeResponse(true)
    }

}
