/*
 * Stand-in for TapTap's servers: the cloud save module's requests (see TapService). It keeps each
 * signed-in player's archives (metadata, data and cover, base64 in the JSON bodies) in memory; a
 * request without a signed-in player is refused with 401. Create and update give the archive a new
 * file id; data is read by uuid and the current file id.
 */
package com.taptap.service

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.util.UUID

/**
 * Archives live only in this object's map for as long as the process runs, and stop() does not
 * clear them, whereas TapTap's cloud save keeps a player's archives on its servers across sessions
 * and devices.
 */
object CloudSaveRoutes : ServiceRoutes {
    private class Archive(val uuid: String) {
        var fileId = ""
        var name = ""
        var summary = ""
        var extra = ""
        var playtime = 0
        var modifiedTime = 0L
        var data = ""
        var cover: String? = null

        fun write(body: JsonObject) = apply {
            fun text(key: String) = body[key]?.jsonPrimitive?.contentOrNull
            fileId = UUID.randomUUID().toString()
            name = text("name").orEmpty()
            summary = text("summary").orEmpty()
            extra = text("extra").orEmpty()
            playtime = body["playtime"]?.jsonPrimitive?.intOrNull ?: 0
            modifiedTime = System.currentTimeMillis() / 1000
            data = text("data").orEmpty()
            cover = text("cover")
        }

        fun toJson() = buildJsonObject {
            put("uuid", uuid)
            put("file_id", fileId)
            put("name", name)
            put("summary", summary)
            put("extra", extra)
            put("playtime", playtime)
            put("modified_time", modifiedTime)
        }
    }

    /** Each player's archives (by open id), in the order they were made. */
    private val archives = HashMap<String, LinkedHashMap<String, Archive>>()

    private fun player(req: ServiceRequest, handle: (LinkedHashMap<String, Archive>) -> ServiceResponse): ServiceResponse {
        val user = req.user ?: return ServiceResponse.refusal(401, "not_login", "cloud save needs a signed-in player")
        return synchronized(archives) { handle(archives.getOrPut(user.openId) { LinkedHashMap() }) }
    }

    private fun notFound() = ServiceResponse.refusal(404, "not_found", "archive not found")

    override fun install(service: TapService) {
        service.route("POST", "/cloud-save/v1/create") { req ->
            player(req) { own ->
                val archive = Archive(UUID.randomUUID().toString()).write(Json.parseToJsonElement(req.text).jsonObject)
                own[archive.uuid] = archive
                ServiceResponse.ok(archive.toJson())
            }
        }
        service.route("POST", "/cloud-save/v1/update") { req ->
            player(req) { own ->
                val body = Json.parseToJsonElement(req.text).jsonObject
                val archive = own[body["uuid"]?.jsonPrimitive?.contentOrNull] ?: return@player notFound()
                ServiceResponse.ok(archive.write(body).toJson())
            }
        }
        service.route("GET", "/cloud-save/v1/list") { req ->
            player(req) { own -> ServiceResponse.ok(buildJsonObject { put("list", buildJsonArray { own.values.forEach { add(it.toJson()) } }) }) }
        }
        service.route("GET", "/cloud-save/v1/data") { req ->
            player(req) { own ->
                val archive = own[req.query["uuid"]]?.takeIf { it.fileId == req.query["file_id"] } ?: return@player notFound()
                ServiceResponse.ok(buildJsonObject { put("data", archive.data) })
            }
        }
        service.route("POST", "/cloud-save/v1/delete") { req ->
            player(req) { own ->
                val uuid = Json.parseToJsonElement(req.text).jsonObject["uuid"]?.jsonPrimitive?.contentOrNull
                val archive = own.remove(uuid) ?: return@player notFound()
                ServiceResponse.ok(archive.toJson())
            }
        }
    }
}
