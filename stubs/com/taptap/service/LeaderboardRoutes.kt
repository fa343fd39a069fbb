/*
 * Stand-in for TapTap's servers: the leaderboard module's requests (see TapService). It keeps each
 * player's best score per leaderboard while it runs, ranks players by score (highest first), and
 * serves the leaderboard page, a plain list of a leaderboard's scores.
 */
package com.taptap.service

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Scores and names live only in this object's maps for as long as the process runs, whereas
 * TapTap's leaderboard service keeps them on its servers, so a fresh process here starts every
 * leaderboard empty.
 */
object LeaderboardRoutes : ServiceRoutes {
    /** Leaderboard id → (player's open id → best score). */
    private val scores = HashMap<String, LinkedHashMap<String, Long>>()
    private val names = HashMap<String, String>()

    /** Code of a malformed submission (the leaderboard's "invalid arguments"). */
    private const val INVALID_ARGUMENTS = 500002

    override fun install(service: TapService) {
        service.route("POST", "/leaderboard/v1/submit-scores", ::submitScores)
        service.route("GET", "/leaderboard", ::page)
    }

    private fun submitScores(request: ServiceRequest): ServiceResponse {
        if (request.clientId == null) return ServiceResponse.refusal(401, "invalid_client", "unknown client")
        val user = request.user ?: return ServiceResponse.refusal(401, "access_denied", "not signed in")
        val items = try {
            Json.parseToJsonElement(request.text).jsonObject.getValue("submit_scores").jsonArray.map {
                val item = it.jsonObject
                item.getValue("leaderboard_id").jsonPrimitive.content to item.getValue("score").jsonPrimitive.longOrNull!!
            }
        } catch (e: Exception) {
            return ServiceResponse.refusal(400, "invalid_request", "malformed scores", INVALID_ARGUMENTS)
        }
        if (items.isEmpty() || items.any { it.first.isBlank() }) {
            return ServiceResponse.refusal(400, "invalid_request", "no scores or no leaderboard id", INVALID_ARGUMENTS)
        }
        val data = synchronized(this) {
            names[user.openId] = user.name
            buildJsonObject {
                putJsonArray("submit_scores") {
                    for ((leaderboardId, score) in items) {
                        val board = scores.getOrPut(leaderboardId) { LinkedHashMap() }
                        val best = maxOf(board[user.openId] ?: Long.MIN_VALUE, score)
                        board[user.openId] = best
                        addJsonObject {
                            put("leaderboard_id", leaderboardId)
                            putJsonObject("current_user_score") { putScore(best, rankOf(board, best)) }
                        }
                    }
                }
            }
        }
        return ServiceResponse.ok(data)
    }

    private fun page(request: ServiceRequest): ServiceResponse {
        val leaderboardId = request.query["leaderboard_id"].orEmpty()
        val rows = synchronized(this) {
            scores[leaderboardId].orEmpty().entries.sortedByDescending { it.value }
                .joinToString("") { "<li>${escape(names[it.key] ?: it.key)}: ${it.value}</li>" }
        }
        val html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Leaderboard</title></head><body>" +
            "<h1>${escape(leaderboardId)} (${escape(request.query["collection"].orEmpty())})</h1><ol>$rows</ol></body></html>"
        return ServiceResponse(200, html.toByteArray(Charsets.UTF_8), "text/html; charset=utf-8")
    }

    private fun rankOf(board: Map<String, Long>, score: Long): Long = 1L + board.values.count { it > score }

    private fun JsonObjectBuilder.putScore(score: Long, rank: Long) {
        put("score", score)
        put("score_display", score.toString())
        put("rank", rank)
        put("rank_display", rank.toString())
    }

    private fun escape(text: String): String =
        text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
}
