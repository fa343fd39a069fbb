/*
 * Stand-in for the TapTap SDK kit's plain reply parser (the SDK core is not served here), for
 * replies that are not TapTap's JSON, such as a file upload: the reply's text, or a ServerError
 * on an HTTP error.
 */
package com.taptap.sdk.kit.internal.http.hanlder

import okhttp3.Response

class SdkDefaultParser2<T> : TapHttpParser<T> {
    @Suppress("UNCHECKED_CAST")
    override fun parse(response: Response): T {
        val text = response.body?.string().orEmpty()
        if (!response.isSuccessful) throw serverError(response.code, null)
        return text as T
    }
}
