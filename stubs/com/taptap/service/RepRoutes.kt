/*
 * Stand-in for TapTap's servers: the rep module's requests (see TapService). get-uri gives, for the
 * open_url asked by a game the service knows (else invalid_client), the TapTap app's link to that page
 * (uri), the page itself for a browser (url), and the ch_src prefix of the game.
 */
package com.taptap.service

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.net.URI
import java.net.URLEncoder

object RepRoutes : ServiceRoutes {
    override fun install(service: TapService) {
        service.route("GET", "/rep/v1/get-uri") { req ->
            val clientId = req.clientId
                ?: return@route ServiceResponse.refusal(401, "invalid_client", "unknown client id")
            val openUrl = req.query["open_url"].orEmpty()
            val scheme = runCatching { URI(openUrl).scheme }.getOrNull()
            if (scheme != "http" && scheme != "https") {
                return@route ServiceResponse.refusal(400, "invalid_request", "open_url must be an http(s) URL")
            }
            ServiceResponse.ok(buildJsonObject {
                put("uri", "taptap://taptap.cn/rep?client_id=$clientId&open_url=${URLEncoder.encode(openUrl, "UTF-8")}")
                put("url", openUrl)
                put("ch_src_prefix", "rep_$clientId")
            })
        }
    }
}
