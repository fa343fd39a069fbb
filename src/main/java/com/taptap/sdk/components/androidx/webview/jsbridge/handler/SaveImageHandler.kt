/*
 * Receives an image from a web page as numbered Base64 chunks and holds them per image id until
 * the set is complete. It then writes one file into app-private storage and, if asked, copies it
 * into the shared Pictures collection. handle decodes each request and passes it to
 * processImageChunk, which runs on the IO dispatcher, buffers the chunk in imageChunks and stamps
 * the first arrival in imageStartTimes. Both maps are emptied for an id on completion, after the
 * five-minute timeout, or by cleanup. The save outcome reaches the page only as a
 * notifyImageSaveStatusChanged event on the main thread. Permission prompts below Android 10 need
 * a launcher from createPermissionLauncher passed to setPermissionLauncher.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.handler

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.taptap.sdk.components.support.webview.jsbridge.JSContext
import com.taptap.sdk.components.support.webview.jsbridge.JSHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.ImageChunk
import com.taptap.sdk.components.support.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.SaveImageRequest
import com.taptap.sdk.components.support.webview.jsbridge.data.response.ImageSaveStatusData
import com.taptap.sdk.components.support.webview.jsbridge.data.response.JS2NativeResponse
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.io.copyTo
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * 保存图片处理器 - 支持分片传输和智能权限检查功能
 * 
 * 主要功能：
 * 1. 支持图片分片传输和自动重组
 * 2. 保存图片到应用私有目录
 * 3. 根据Android版本智能保存到系统相册
 * 4. 通过JSBridge通知JavaScript保存结果
 * 5. 自动清理超时的未完成分片
 * 
 * 支持的功能特性：
 * - 分片传输：大图片分割为小块传输，避免WebView传输限制
 * - 增量接收：支持分片乱序到达，重复分片会被忽略
 * - 块缓冲：暂存分片直到所有分片到齐后一次性解码
 * - 内存优化：接收完成后立即清理缓存，避免内存泄漏
 * - 超时保护：自动清理超过5分钟的未完成传输
 * - 权限智能检查：Android 10+跳过存储权限检查
 * - 异步权限请求：协程方式等待用户权限授权
 * 
 * 分片传输流程：
 * 1. JS端将图片Base64分割为多个小块
 * 2. 每个分片包含：索引、总数、图片ID、分片数据
 * 3. Native暂存分片数据，不立即写入文件
 * 4. 等待所有分片到齐后，一次性重组并解码
 * 5. Android 10以下自动申请存储权限
 * 6. 保存完成后通知JS端结果
 * 7. 清理临时缓存和超时数据
 */
class SaveImageHandler(
    override val action: String,
    override val context: Context
) : JSHandler {

    /**
     * 伴生对象，提供常量
     */
    companion object {
        private const val TAG = "SaveImageHandler"
        
        /** 分片超时时间：5分钟 */
        private const val CHUNK_TIMEOUT_MS = 5 * 60 * 1000L
    }

    /** 权限启动器 */
    private var permissionLauncher: ActivityResultLauncher<String>? = null

    /** 权限请求结果 */
    private var permissionResult: CompletableDeferred<Boolean> = CompletableDeferred()

    /** 图片分片缓存，key为imageId（可由多个并访问） */
    private val imageChunks = ConcurrentHashMap<String, ImageChunk>()
    
    /** 图片传输开始时间，用于超时检测（可由多个并访问） */
    private val imageStartTimes = ConcurrentHashMap<String, Long>()
    
    /**
     * 清理超时的分片并重置状态
     */
    private fun cleanupTimeoutChunks() {
        // Works in two passes: ids past the limit are gathered under the imageStartTimes lock,
        // then each is removed from both maps under its own lock. An entry expires once strictly
        // more than CHUNK_TIMEOUT_MS (5 × 60 × 1000 = 300000 ms) has passed, so a start at 1000000
        // is kept at 1300000 and dropped at 1300001.
        val currentTime = System.currentTimeMillis()
        val timeoutIds = mutableListOf<String>()
        
        synchronized(imageStartTimes) {
            imageStartTimes.forEach { (id, startTime) ->
                if (currentTime - startTime > CHUNK_TIMEOUT_MS) {
                    timeoutIds.add(id)
                }
            }
        }
        
        timeoutIds.forEach { id ->
            synchronized(imageChunks) {
                // Removing the chunk set discards every buffered Base64 piece for that id, and a
                // chunk arriving later for the same id starts a new, empty set.
                imageChunks.remove(id)
            }
            synchronized(imageStartTimes) {
                imageStartTimes.remove(id)
            }
            Log.w(TAG, "清理超时图片分片: $id (超时${CHUNK_TIMEOUT_MS}ms)")
        }
    }

    /**
     * 处理JS发送的保存图片请求
     * 
     * 处理流程：
     * 1. 解析请求参数，提取分片信息
     * 2. 验证分片参数的有效性
     * 3. 暂存分片数据，不立即写入文件
     * 4. 检查是否所有分片都已接收完成
     * 5. 如果完成，重组图片数据并保存到文件
     * 6. 检查存储权限，按需申请
     * 7. 智能保存到系统相册
     * 8. 通知JS端保存结果并清理所有缓冲
     * 
     * 安全措施：
     * - 验证分片索引的有效性
     * - 验证分片索引不超出totalChunks
     * - 检测重复接收的分片
     * - 超时自动清理未完成分片
     * - 保存时出现异常也会清理缓冲区
     * 
     * @param request JS发送的保存图片请求信息
     * @return 成功接收请求的响应
     */
    override suspend fun handle(request: JS2NativeRequest): JS2NativeResponse {
        // request.data must be a JSON SaveImageRequest. If decoding fails, the error propagates to
        // the caller before any chunk state is touched, and no save event is sent.
        val saveImageRequest = Json.decodeFromString<SaveImageRequest>(request.data)
        processImageChunk(request.jsContext, saveImageRequest)
        // The true response only acknowledges receipt: processImageChunk has already finished with
        // this chunk, and any save result was sent separately as a JS event.
        return JS2NativeResponse(true)
    }

    /**
     * 创建图片文件
     * 
     * @param context 上下文对象
     * @param id 图片标识
     * @param suffix 文件扩展名（如 jpg、png、gif等）
     * @return 创建的文件对象
     */
    private fun createImageFile(context: Context, id: String, suffix: String): File {
        // getDir creates the private web_images directory when it is missing, so the mkdirs below
        // is only a fallback.
        val dir = context.getDir("web_images", Context.MODE_PRIVATE)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val file = File(dir, "$id.$suffix")
        // Canonical paths resolve '..' segments and links, so an id such as "../x" resolves
        // outside web_images and is rejected. Appending the separator also stops a sibling
        // directory like web_images2 from passing the prefix test.
        if (!file.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
            throw IllegalArgumentException("无效的图片标识: $id")
        }
        return file
    }

    /**
     * 检查是否具有存储权限
     * 
     * 检查WRITE_EXTERNAL_STORAGE权限，Android 10+由调用方跳过此检查
     * 
     * @return 如果有权限返回true，否则返回false
     */
    private fun hasStoragePermission(): Boolean {
        // Only reached below Android 10, because saveToAlbumWithPermission short-circuits before
        // this call on API 29 and above.
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }
    
    /**
     * 通知系统媒体库扫描新文件
     * 
     * 确保保存的图片能够在系统相册中立即显示
     * 
     * @param path 文件路径
     */
    private fun mediaScan(path: String) {
        // Broadcasts a scan request for a single file Uri so the legacy copy in public Pictures
        // gets indexed; only saveToAlbumLegacy calls this.
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val file = File(path)
        val contentUri = Uri.fromFile(file)
        mediaScanIntent.data = contentUri
        context.sendBroadcast(mediaScanIntent)
    }
    
    /**
     * 通知JS图片保存结果
     * 
     * 通过JSBridge回调通知JavaScript保存操作的结果，
     * 包括本地保存状态和相册保存状态。
     * 
     * 回调方法：notifyImageSaveStatusChanged
     * 
     * @param resultData 保存结果
     */
    private suspend fun notifyImageSaveResult(context: JSContext, resultData: ImageSaveStatusData) {
        // evaluateJavascript is issued on the main thread because processImageChunk runs on the IO
        // dispatcher, and the caller suspends until this block finishes.
        withContext(Dispatchers.Main) {
            // The JSON is placed inside a single-quoted JS string literal, so backslashes are
            // doubled before quotes are escaped. In the reverse order, the backslash added for
            // each quote would itself be doubled. For example, a'b becomes a\'b and a\b becomes
            // a\\b.
            context.evaluateJavascript(
                "javascript:" + String.format(
                    "webviewEmit('notifyImageSaveStatusChanged','%s');",
                    // 转义后安全嵌入JS单引号字符串
                    Json.encodeToString<ImageSaveStatusData>(resultData)
                        .replace("\\", "\\\\")
                        .replace("'", "\\'")
                )
            )
            Log.i(TAG, "通知保存结果: ${Json.encodeToString<ImageSaveStatusData>(resultData)}")
        }
    }

    /**
     * 处理传入的图片分片
     * 
     * 分片处理流程：
     * 1. 首次收到该图片的分片时记录开始时间
     * 2. 保存分片数据
     * 3. 检查是否所有分片都已收到
     * 4. 如果所有分片都收到，重组图片数据并执行保存
     * 5. 通知保存结果
     * 
     * @param context JS上下文
     * @param request 分片请求数据
     */
    private suspend fun processImageChunk(context: JSContext, request: SaveImageRequest) = withContext(Dispatchers.IO) {
        // Rejected chunks and finished images each send a notification, while a chunk that leaves
        // its set incomplete sends none.
        val imageId = request.imageId
        val chunkIndex = request.chunkIndex
        
        // 验证分片索引的有效性
        if (chunkIndex < 0) {
            // A negative index is rejected before any state is stored, and it is reported as
            // failing both the local and the album save.
            Log.e(TAG, "无效的分片索引: $chunkIndex, imageId: $imageId")
            notifyImageSaveResult(context, ImageSaveStatusData(imageId, false,false))
            return@withContext
        }
        
        // 验证分片索引不超出totalChunks
        if (request.totalChunks > 0 && chunkIndex >= request.totalChunks) {
            // The upper bound applies only when totalChunks is positive. With totalChunks 4,
            // indices 0–3 pass and 4 is rejected; with totalChunks 0, any non-negative index
            // passes.
            Log.e(TAG, "分片索引超出范围: $chunkIndex >= ${request.totalChunks}, imageId: $imageId")
            notifyImageSaveResult(context, ImageSaveStatusData(imageId, false,false))
            return@withContext
        }
        
        try {
            // 记录开始时间戳
            synchronized(imageStartTimes) {
                // Only the first chunk of an id sets the start time, so the limit counts from the
                // first arrival and later chunks never extend it. The cleanup that follows can
                // therefore purge this very image if its first chunk is too old, and the current
                // chunk then begins a new set.
                if (!imageStartTimes.containsKey(imageId)) {
                    imageStartTimes[imageId] = System.currentTimeMillis()
                }
            }
            
            // 定期清理超时的分片
            cleanupTimeoutChunks()
            
            // 获取或初始化图片分片（线程安全）
            val imageChunk = synchronized(imageChunks) {
                // totalChunks, mimeType and saveAlbum are fixed by the first chunk of an id to
                // arrive (or the first after a purge), and values carried by later chunks are
                // ignored. Lookup, duplicate test and store-back share one lock, so two concurrent
                // chunks of the same id cannot each extend a stale copy and lose the other's
                // entry.
                val chunk = imageChunks[imageId] ?: ImageChunk(
                    totalChunks = request.totalChunks,
                    mimeType = request.mimeType,
                    saveAlbum = request.saveAlbum
                )
                // 检查是否重复接收分片
                if (chunk.receivedChunks.containsKey(chunkIndex)) {
                    // A repeated index keeps the data first received for it; the new payload is
                    // dropped and the unchanged set is returned.
                    Log.w(TAG, "重复接收分片: index=$chunkIndex, imageId=$imageId")
                    chunk
                } else {
                    // 保存当前分片的base64数据
                    chunk.reduce { 
                        // The chunk goes into a copied receivedChunks map keyed by index, so
                        // chunks may arrive in any order, and the resulting value is written back
                        // under imageId.
                        copy(
                            receivedChunks = receivedChunks.plus(chunkIndex to request.base64Data)
                        )
                    }.also { imageChunks[imageId] = it }
                }
            }
            
            // receivedCount comes from the snapshot returned by the locked block, so it includes
            // this chunk even if another thread has changed the map since.
            Log.d(TAG, "接收分片: imageId=$imageId, index=$chunkIndex, 已接收=${imageChunk.receivedCount}/${request.totalChunks}")
            
            // 检查是否所有分片都已收到
            if (imageChunk.isComplete()) {
                // Completion is judged on that snapshot, and the save, the notification and the
                // removal from both maps all happen after the lock is released.
                try {
                    Log.i(TAG, "所有分片接收完成，开始保存图片: $imageId")
                    
                    // 所有分片收到后，开始保存文件
                    val resultData = saveImage(imageChunk, imageId)
                    notifyImageSaveResult(context, resultData)
                } catch (e: Exception) {
                    Log.e(TAG, "图片保存失败: $imageId", e)
                    notifyImageSaveResult(context, ImageSaveStatusData(imageId, false, false))
                } finally {
                    // 保存完成或发生异常后，清理相关缓存（线程安全）
                    synchronized(imageChunks) {
                        // The finally block runs on success and failure alike, so no buffered
                        // chunks outlive a finished attempt, and a chunk with the same id arriving
                        // afterwards begins a new set.
                        imageChunks.remove(imageId)
                    }
                    synchronized(imageStartTimes) {
                        imageStartTimes.remove(imageId)
                    }
                    Log.d(TAG, "清理图片块缓存: $imageId")
                }
            } else {
                // 判断是否有缺失的分片
                val missingChunkIndices = imageChunk.missingChunkIndices ?: emptyList()
                // The wait is logged only when between one and five indices are missing. With
                // more, or when missingChunkIndices is null, nothing is logged.
                if (missingChunkIndices.isNotEmpty() && missingChunkIndices.size <= 5) {
                    Log.d(TAG, "等待分片: imageId=$imageId, 缺失索引=${missingChunkIndices.take(5)}")
                }
            }
        } catch (e: Exception) {
            // Any other failure while buffering reports both saves as failed. The partial set
            // stays in the maps until it is completed, timed out or cleared.
            Log.e(TAG, "处理分片时发生异常: imageId=$imageId, chunkIndex=$chunkIndex", e)
            notifyImageSaveResult(context, ImageSaveStatusData(imageId, false, false))
        }
    }

    /**
     * 请求存储权限
     * 
     * 使用协程和CompletableDeferred等待用户权限授权结果
     * 
     * @return 用户是否授予权限
     */
    private suspend fun requestStoragePermission(): Boolean {
        // Without a launcher registered through setPermissionLauncher, the legacy album copy is
        // refused without prompting.
        val launcher = permissionLauncher
        if (launcher == null) {
            Log.e(TAG, "权限启动器未设置，无法请求权限")
            return false
        }
        
        // 重置权限结果
        permissionResult = CompletableDeferred()
        
        // 在主线程中启动权限请求
        return withContext(Dispatchers.Main) {
            // A fresh deferred has been created before launching, so the callback from
            // createPermissionLauncher completes this request instead of one already finished.
            Log.d(TAG, "请求存储权限")
            // The launch happens on the main thread, and await suspends the coroutine rather than
            // blocking that thread until the user answers.
            launcher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // 等待用户授权结果
            permissionResult.await()
        }
    }

    /**
     * 保存图片数据
     * 
     * 保存流程：
     * 1. 在应用私有目录创建jpg文件并解码分片数据
     * 2. 如果需要，保存到系统相册
     * 3. 返回本地和相册的保存结果
     * 
     * @param chunk 图片块数据
     * @param fileName 文件名
     */
    private suspend fun saveImage(chunk: ImageChunk, fileName: String): ImageSaveStatusData {
        // The local copy always gets a .jpg suffix, whatever mimeType the chunks declared. An id
        // rejected by createImageFile throws from here, outside the try below.
        val tempFile = createImageFile(context, fileName, "jpg")
        try {
            // 解码数据到文件
            chunk.decodeToFile(tempFile)

            Log.d(TAG, "本地保存成功: ${tempFile.absolutePath}")
            
            // 如果需要保存到相册
            val saveToAlbumSuccess = if (chunk.saveAlbum) {
                // An album failure does not undo the local save; the result then reports local
                // true and album false.
                saveToAlbumWithPermission(tempFile)
            } else {
                false
            }

            return ImageSaveStatusData(fileName, true, saveToAlbumSuccess)
        } catch (e: Exception) {
            Log.e(TAG, "图片保存失败: $fileName", e)
            // Decoding or copying errors are absorbed here and reported as both saves failing.
            return ImageSaveStatusData(fileName, false, false)
        }
    }
    
    /**
     * 保存图片到系统相册
     * 
     * 根据Android版本选择合适的保存方式：
     * - Android 10+ (API 29): 使用MediaStore API
     * - Android 9及以下: 使用传统文件操作
     * 
     * @param file 要保存的图片文件
     * @throws Exception 保存失败时抛出异常
     */
    @Throws(Exception::class)
    private fun saveToAlbum(file: File) {
        // Build.VERSION_CODES.Q is API 29. Both branches throw on failure and leave error handling
        // to saveToAlbumWithPermission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ 使用 MediaStore API
            saveToAlbumAndroidQAbove(file)
        } else {
            // Android 9 及以下使用传统方式
            saveToAlbumLegacy(file)
        }
    }
    
    /**
     * Android 10+ 使用 MediaStore API 保存图片
     * 
     * @param file 要保存的图片文件
     * @throws Exception MediaStore操作失败时抛出异常
     */
    @Throws(Exception::class)
    private fun saveToAlbumAndroidQAbove(file: File) {
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            // Each copy is named with a millisecond timestamp, so repeated saves of the same image
            // create separate entries.
            put(MediaStore.Images.Media.DISPLAY_NAME, "TapSDK_${System.currentTimeMillis()}.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            // IS_PENDING 1 keeps the entry hidden from other apps while its bytes are written, and
            // it is reset to 0 only after the copy succeeds.
            put(MediaStore.Images.Media.IS_PENDING, 1)
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/TapSDK")
        }
        
        val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // insert returns null when the provider cannot create the row; that is turned into an
        // exception so the caller reports an album failure.
        val item = resolver.insert(collection, values)
            ?: throw RuntimeException("无法创建 MediaStore 条目")
        
        // On any failure after the insert, the half-written entry is deleted before the exception
        // is rethrown, so no pending row is left behind.
        try {
            // Both streams are closed by use even on failure, and a null stream from
            // openOutputStream counts as an error.
            resolver.openOutputStream(item)?.use { outputStream ->
                file.inputStream().use { inputStream ->
                    inputStream.copyTo(outputStream)
                }
            } ?: throw RuntimeException("无法打开输出流")
            
            // 标记文件已准备好
            values.clear()
            values.put(MediaStore.Images.Media.IS_PENDING, 0)
            // Because values now holds only IS_PENDING, this update changes just that column and
            // publishes the finished image.
            resolver.update(item, values, null, null)
            
            Log.d(TAG, "Android Q+ 保存成功: $item")
        } catch (e: Exception) {
            // 保存失败时删除条目
            resolver.delete(item, null, null)
            throw e
        }
    }
    
    /**
     * Android 9 及以下使用传统文件操作保存图片
     * 
     * @param file 要保存的图片文件
     * @throws Exception 文件操作失败时抛出异常
     */
    @Throws(Exception::class)
    private fun saveToAlbumLegacy(file: File) {
        // Writes directly into a public Pictures subfolder, which is why the caller checks the
        // storage permission on this path.
        val picturesDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TapSDK")
        if (!picturesDir.exists()) {
            picturesDir.mkdirs()
        }
        
        val destinationFile = File(picturesDir, "TapSDK_${System.currentTimeMillis()}.jpg")
        // overwrite = true lets a copy replace an existing file of the same timestamped name
        // instead of throwing.
        file.copyTo(destinationFile, overwrite = true)

        // 通知系统媒体库扫描新文件
        mediaScan(destinationFile.absolutePath)

        Log.d(TAG, "Legacy 保存成功: ${destinationFile.absolutePath}")
    }

    /**
     * 相册保存方法，根据Android版本智能保存到相册
     * 
     * 保存策略：
     * - Android 10+: 直接使用MediaStore API，无需权限检查
     * - Android 9-: 检查存储权限，必要时请求权限后保存
     * 
     * 错误处理：
     * - 权限被拒绝时返回false
     * - 保存失败时返回false
     * - 异常时记录错误并返回false
     * 
     * @param file 要保存的图片文件
     * @return 保存是否成功
     */
    private suspend fun saveToAlbumWithPermission(file: File): Boolean {
        // On API 29+ the permission check is skipped entirely. Below that, a granted permission
        // saves at once, and only a missing one triggers the prompt. Every exception, including
        // one from the copy itself, becomes false.
        try {
            // Android 10+使用MediaStore API，不需要传统存储权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || hasStoragePermission()) {
                // Android 10+或已有权限，直接保存
                saveToAlbum(file)
                Log.d(TAG, "相册保存成功")
                return true
            } else {
                // 需要请求权限
                val permissionGranted = requestStoragePermission()
                // A denied prompt and a missing launcher both arrive here as false.
                if (permissionGranted) {
                    saveToAlbum(file)
                    Log.d(TAG, "权限获取后，相册保存成功")
                    return true
                } else {
                    Log.w(TAG, "存储权限被拒绝，无法保存到相册")
                    return false
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "相册保存失败", e)
        }
        // Reached only after an exception has been logged.
        return false
    }

    /**
     * 清理所有未完成的图片分片缓存
     * 
     * 用于生命周期结束时的资源释放，清理所有未完成的分片传输
     * 
     * 使用场景：
     * - Activity或Fragment销毁时调用
     * - 系统内存不足时调用
     */
    fun cleanup() {
        // Empties both maps, each under its own lock. The logged number is the count of chunk sets
        // dropped, read before clearing.
        val clearCount: Int
        
        synchronized(imageChunks) {
            clearCount = imageChunks.size
            imageChunks.clear()
        }

        synchronized(imageStartTimes) {
            imageStartTimes.clear()
        }

        if (clearCount > 0) {
            Log.i(TAG, "清理了 $clearCount 个未完成的图片分片")
        }
    }


    /**
     * 创建权限请求启动器
     * 
     * @param activity Activity实例
     * @return ActivityResultLauncher用于请求权限
     */
    fun createPermissionLauncher(activity: FragmentActivity): ActivityResultLauncher<String> {
        // AndroidX requires this registration before the activity is started. The callback
        // completes whichever deferred permissionResult holds when the user answers, which is the
        // one requestStoragePermission created last. The returned launcher must still be passed to
        // setPermissionLauncher.
        return activity.registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            permissionResult.complete(isGranted)
        }
    }

    /**
     * 设置权限启动器
     * 
     * @param launcher ActivityResultLauncher实例
     */
    fun setPermissionLauncher(launcher: ActivityResultLauncher<String>) {
        // Replaces any earlier launcher, and the most recent one is used for every later
        // permission request.
        this.permissionLauncher = launcher
    }
}
