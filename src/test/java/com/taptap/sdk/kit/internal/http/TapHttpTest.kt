/*
 * Runs the SDK's HTTP call path and the Retrofit provider against a JDK HttpServer on loopback.
 * The server answers /link with a success envelope and every other path with a 400 refusal. It
 * records each request's path, X-Client-Id header and Authorization header in seen. setUp starts
 * the server first, then starts the SDK with the server's base URL and installs an authorization
 * that returns "MAC" plus the method. tearDown clears the authorization and stops the server, and
 * the tests check how a refusal surfaces in each path.
 */
package com.taptap.sdk.kit.internal.http

import com.sun.net.httpserver.HttpServer
import com.taptap.sdk.common.network.provideRetrofit
import com.taptap.sdk.common.network.throwable.TapNetworkException
import com.taptap.sdk.initializer.api.TapSdkLauncher
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.http.GET
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * The data object of the /link answer; only url is read.
 */
@Serializable
class Link(val url: String = "")

interface LinkApi {
    @GET("/link")
    suspend fun link(): Link
}

@RunWith(RobolectricTestRunner::class)
class TapHttpTest {
    /**
     * Port 0 lets the OS choose a free port, which is read back through server.address.port; a
     * backlog of 0 uses the system default.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val seen = mutableListOf<String>()

    @Before
    fun setUp() {
        server.createContext("/") { exchange ->
            seen.add("${exchange.requestURI.path} ${exchange.requestHeaders.getFirst("X-Client-Id")} ${exchange.requestHeaders.getFirst("Authorization")}")
            val (status, body) = if (exchange.requestURI.path == "/link") {
                200 to """{"success":true,"data":{"url":"tap://x"}}"""
            } else {
                400 to """{"success":false,"data":{"code":7,"error":"invalid_client","msg":"unknown client"}}"""
            }
            // The length counts characters, which equals the byte count because every body here is
            // ASCII.
            exchange.sendResponseHeaders(status, body.length.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        TapSdkLauncher.start(
            RuntimeEnvironment.getApplication(),
            TapTapSdkOptions("cid", "token", baseUrl = "http://127.0.0.1:${server.address.port}/"),
        )
        // The header is built from the method, so a GET carries "MAC GET", which the first test
        // matches.
        TapHttp.authorization = TapHttpAuthorization { method, _ -> "MAC $method" }
    }

    @After
    fun tearDown() {
        TapHttp.authorization = null
        server.stop(0)
    }

    @Test
    fun aRefusalReachesTheCallbackAsServerError() = runBlocking {
        val param = TapHttp.newBuilder("TapTest", "1").enableAuthorization().build().get("/friend/v1/list")
        var failure: TapTapException? = null
        val callback = object : TapTapCallback<JsonObject> {
            override fun onSuccess(result: JsonObject) {}

            override fun onFail(exception: TapTapException) {
                failure = exception
            }
        }
        // The outcome is routed to the callback as a caller would do it, and failure is expected
        // to be set by the time the assertions run.
        TapHttpCall(param, TapHttpParser.SdkDefaultParser { it }, TapHttpRetry.SdkDefault(param.backoffHandler))
            .enqueueResult()
            .onSuccess { callback.onSuccess(it) }
            .onFailure { callback.onFail(it as TapTapException) }
        // The error and msg fields of the 400 body become the ServerError's error and the
        // exception's message.
        val error = (failure as TapHttpException.ServerError).error
        assertEquals("invalid_client", error.error)
        assertEquals("unknown client", failure!!.message)
        // The refused path was requested exactly once, with client id cid and the MAC header.
        assertEquals(listOf("/friend/v1/list cid MAC GET"), seen.filter { it.startsWith("/friend/v1/list") })
    }

    @Test
    fun retrofitUnwrapsTheDataAndThrowsTheRefusal() = runBlocking {
        val api = provideRetrofit("http://127.0.0.1:${server.address.port}").create(LinkApi::class.java)
        assertEquals("tap://x", api.link().url)
        // Retrofit resolves the absolute "/link" against the host root, so this base path still
        // requests /link.
        val refused = provideRetrofit("http://127.0.0.1:${server.address.port}/other/")
            .create(LinkApi::class.java)
        // The new handler answers HTTP 200 with success false, so the refusal has to be read from
        // the body. It also records nothing in seen.
        server.removeContext("/")
        server.createContext("/") { exchange ->
            val body = """{"success":false,"data":{"code":7,"error":"invalid_request","msg":"bad"}}"""
            exchange.sendResponseHeaders(200, body.length.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        val error = runCatching { refused.link() }.exceptionOrNull() as TapNetworkException
        assertEquals("bad", error.err.msg)
        // Only the first /link request was recorded, and it carried client id cid.
        assertTrue(seen.single { it.startsWith("/link") }.startsWith("/link cid "))
    }
}
