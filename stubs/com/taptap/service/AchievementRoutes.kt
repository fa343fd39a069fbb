/*
 * Stand-in for TapTap's servers: the achievement module's requests (see TapService). The game's
 * achievements are set up with define (as on TapTap's developer console); the service keeps each
 * signed-in player's steps in memory. An achievement unlocks when its steps are all reached; unlock
 * reaches them at once. A request without a signed-in player is refused with 401.
 */
package com.taptap.service

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

object AchievementRoutes : ServiceRoutes {
    private class Definition(val name: String, val totalSteps: Int)

    private val definitions = LinkedHashMap<String, Definition>()

    /** Each player's (by open id) steps of each achievement. */
    private val steps = HashMap<String, HashMap<String, Int>>()

    /** Sets up an achievement of the game: its id, name and the steps it needs (1 for a plain one). */
    @Synchronized
    fun define(achievementId: String, name: String, totalSteps: Int = 1) {
        definitions[achievementId] = Definition(name, totalSteps)
    }

    private fun info(id: String, definition: Definition, current: Int) = buildJsonObject {
        put("achievement_id", id)
        put("name", definition.name)
        put("current_steps", current)
        put("total_steps", definition.totalSteps)
        put("unlocked", current >= definition.totalSteps)
    }

    /** Adds steps (null: all) to the achievement named in the body, and replies with its state. */
    private fun advance(req: ServiceRequest, add: Int?): ServiceResponse = synchronized(this) {
        val user = req.user ?: return ServiceResponse.refusal(401, "not_login", "achievements need a signed-in player")
        val body = Json.parseToJsonElement(req.text).jsonObject
        val id = body["achievement_id"]?.jsonPrimitive?.contentOrNull.orEmpty()
        val definition = definitions[id] ?: return ServiceResponse.refusal(404, "not_found", "achievement $id not found")
        if (add != null && add <= 0) return ServiceResponse.refusal(400, "invalid_request", "steps must be positive")
        val own = steps.getOrPut(user.openId) { HashMap() }
        val current = minOf(definition.totalSteps, (own[id] ?: 0) + (add ?: definition.totalSteps))
        own[id] = current
        ServiceResponse.ok(buildJsonObject { put("achievement", info(id, definition, current)) })
    }

    override fun install(service: TapService) {
        service.route("POST", "/achievement/v1/unlock") { req -> advance(req, null) }
        service.route("POST", "/achievement/v1/increment") { req ->
            val add = Json.parseToJsonElement(req.text).jsonObject["steps"]?.jsonPrimitive?.intOrNull ?: 0
            advance(req, add)
        }
        service.route("GET", "/achievement/v1/list") { req ->
            synchronized(this) {
                val user = req.user ?: return@route ServiceResponse.refusal(401, "not_login", "achievements need a signed-in player")
                val own = steps[user.openId].orEmpty()
                ServiceResponse.ok(buildJsonObject {
                    put("list", buildJsonArray { definitions.forEach { (id, d) -> add(info(id, d, own[id] ?: 0)) } })
                })
            }
        }
    }
}
