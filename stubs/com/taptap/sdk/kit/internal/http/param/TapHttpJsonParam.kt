/*
 * Stand-in for the TapTap SDK kit's JSON POST request (the SDK core is not served here).
 */
package com.taptap.sdk.kit.internal.http.param

import com.taptap.sdk.kit.internal.http.TapHttp
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class TapHttpJsonParam internal constructor(http: TapHttp, path: String) : TapHttpParam(http, "POST", path) {
    private var json = JSONObject()

    fun addBody(body: JSONObject) = apply { json = body }

    override fun body(): RequestBody = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
}
