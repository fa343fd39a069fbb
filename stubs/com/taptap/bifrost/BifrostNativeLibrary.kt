/*
 * Stand-in for the native Bifrost IM library (a JNI library of the TapTap SDK that can't be had here).
 * Like the library, it takes a service's URL and token in subscribeService, subscribes from its own
 * thread and calls the caller's callbacks back by the names given there (sub_cb, msg_cb) on
 * com.taptap.sdk.bifrost.internal.TapBifrostRemote. It speaks plain HTTP to the IM service stand-in
 * (com.taptap.service.BifrostRoutes) at the ws(s) URL's http(s) twin: one POST subscribes, then it
 * polls for the messages pushed to the subscriber and hands each one on with its command and bytes.
 */
package com.taptap.bifrost

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

object BifrostNativeLibrary {
    private const val CALLBACK_CLASS = "com.taptap.sdk.bifrost.internal.TapBifrostRemote"
    private const val CMD_SUB_SERVICE = 2
    private const val ERROR_CONNECTION_CLOSED = 5
    private const val POLL_INTERVAL_MS = 100L

    private var worker: Thread? = null

    fun setLogLevel(logModuleId: Int, logLevel: Int) {}

    fun initialize(config: String): Int = 0

    @Synchronized
    fun subscribeService(serviceAuth: String) {
        val auth = JSONObject(serviceAuth)
        finalize()
        worker = Thread({ subscribe(auth) }, "bifrost-im").apply {
            isDaemon = true
            start()
        }
    }

    @Synchronized
    fun finalize() {
        worker?.interrupt()
        worker = null
    }

    fun version(): String = "0.0.0-stand-in"

    fun gitCommit(): String = ""

    private fun subscribe(auth: JSONObject) {
        val svc = auth.optString("svc")
        // The stand-in IM service speaks HTTP where the library speaks WebSocket.
        val url = auth.optString("url").replaceFirst(Regex("^ws"), "http")
        val jwt = auth.optString("jwt")
        val code = try {
            val body = JSONObject().put("svc", svc).put("jwt", jwt).toString()
            JSONObject(request(url, "POST", body)).optInt("error_code", ERROR_CONNECTION_CLOSED)
        } catch (e: IOException) {
            ERROR_CONNECTION_CLOSED
        }
        callBack(auth.optString("sub_cb"), svc, CMD_SUB_SERVICE, code, ByteArray(0))
        if (code != 0) return
        val pollUrl = "$url?jwt=${URLEncoder.encode(jwt, "UTF-8")}"
        try {
            while (!Thread.currentThread().isInterrupted) {
                val messages = JSONArray(request(pollUrl, "GET", null))
                for (i in 0 until messages.length()) {
                    val message = messages.getJSONObject(i)
                    callBack(
                        auth.optString("msg_cb"), svc, message.getInt("cmd"),
                        message.getString("data").toByteArray(Charsets.UTF_8)
                    )
                }
                Thread.sleep(POLL_INTERVAL_MS)
            }
        } catch (e: InterruptedException) {
            // finalize ends the subscription quietly.
        } catch (e: IOException) {
            callBack(auth.optString("sub_cb"), svc, CMD_SUB_SERVICE, ERROR_CONNECTION_CLOSED, ByteArray(0))
        }
    }

    private fun request(url: String, method: String, body: String?): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            if (connection.responseCode != 200) throw IOException("IM service answered ${connection.responseCode}")
            return connection.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
        } finally {
            connection.disconnect()
        }
    }

    /** Calls a callback of the caller's class by name, as the native library does through JNI. */
    private fun callBack(name: String, vararg args: Any) {
        val owner = Class.forName(CALLBACK_CLASS)
        val instance = owner.getField("INSTANCE").get(null)
        owner.methods.first { it.name == name && it.parameterCount == args.size }.invoke(instance, *args)
    }
}
