/*
 * Uploads a local image in two steps. It first fetches upload parameters for the file's extension,
 * MD5 and MIME type: a target URL, headers and the final image URL. It then PUTs the file to that
 * URL with those headers. The image URL reaches the callback only after the PUT succeeds, and any
 * exception from either step is caught and reported as a TapTapException.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.SdkDefaultParser2
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.relation.internal.logger.logInfo
import com.taptap.sdk.relation.internal.model.UploadFileTokenResponse

internal suspend fun uploadFileRequest(ext: String,fileMd5: String,mineType: String,localPath: String,callback: TapTapCallback<String>){
    try {
        val uploadTokenResponse = RelationApi.internal_getUploadToken(ext,fileMd5,mineType)
        val url = uploadTokenResponse.uploadParams.url
        val headers = uploadTokenResponse.uploadParams.headers
        RelationApi.internal_putFile(url,headers,localPath)
        callback.onSuccess(uploadTokenResponse.imageUrl)
    } catch (e: Throwable) {
        callback.onFail(TapTapException(e.message ?: "upload file failed"))
    }
}

private suspend fun RelationApi.internal_getUploadToken(ext:String,fileMd5: String,mimeType: String):UploadFileTokenResponse{

    val param = netApi.get("/send-file/v1/image-upload-params").apply {
        hashMapOf("type" to "message", "ext" to ext, "md5" to fileMd5, "mime_type" to mimeType).forEach { (key, value) ->
            addQuery(key, value)
        }
    }
    val httpCall = TapHttpCall(
        param,
        TapHttpParser.SdkDefaultParser(decoder = UploadFileTokenResponseDecoder),
        TapHttpRetry.SdkDefault(param.backoffHandler)
    )
    // getOrThrow turns a failed response into an exception, so the catch in uploadFileRequest
    // reports it.
    return httpCall.enqueueResult().getOrThrow()
}

private suspend fun RelationApi.internal_putFile(url:String,headers:Map<String, String> ,path:String){
    // The file goes through putFileApi, whose timeouts are sixty seconds each; only header keys
    // are logged, never their values.
    val param = putFileApi.put(url,path).apply {
        headers.forEach { (key, value) ->
            addHeader(key, value)
            logInfo("putFile: key=$key")
        }
    }
    logInfo("putFile: request=$param")
    val httpCall = TapHttpCall(param, SdkDefaultParser2<Any>(), TapHttpRetry.SdkDefault(param.backoffHandler))

    httpCall.enqueueResult().getOrThrow()
}

/*
 * Carries the details of a local file for upload: path, name, MD5, extension and MIME type.
 */
internal data class UploadFileRequest(
    val type: String,
    val fileLocalPath: String,
    val fileName: String,
    val fileMD5: String,
    val fileExtension: String,
    val mimeType: String
)
