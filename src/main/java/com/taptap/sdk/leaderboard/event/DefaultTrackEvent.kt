/*
 * Builds a leaderboard tracking event through chained builder calls and reports it as a business
 * log without blocking the caller. Builder swaps in a new immutable TrackParams on every call, and
 * build() passes the final value to the private constructor. submit() launches submitInternal,
 * which flattens those params into a string map. The map is then handed, along with the action, to
 * the openlog obtained from OpenLogService. Each event creates its own single-thread coroutine
 * scope.
 */
package com.taptap.sdk.leaderboard.event

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.servicemanager.ServiceManager
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.serializer

@OptIn(ExperimentalSerializationApi::class)
internal class DefaultTrackEvent private constructor(override val trackParams: TrackEvent.TrackParams) : TrackEvent {
    private val openLogService: OpenLogService by lazy {
        ServiceManager.getService(OpenLogService::class.java) as OpenLogService
    }

    /**
     * When this is null, submitInternal only writes the info log and reports nothing.
     */
    private val openLog: ITapOpenlog? = openLogService.obtainOpenlog("TapLeaderboard", "4.9.1")

    /**
     * The scope runs on a dedicated thread named TapLeaderboard, but submit launches with
     * Dispatchers.IO, so the report itself runs on the IO dispatcher.
     */
    override val coroutineScope = CoroutineScope(
        Executors.newSingleThreadExecutor {
            Thread("TapLeaderboard")
        }.asCoroutineDispatcher()
    )

    private constructor(builder: Builder) : this(builder.params)

    /**
     * Empty strings and empty maps are left out, so blank keys never reach the log. For example,
     * page "rank" with nothing else set yields {page=rank}.
     */
    private fun submitInternal() {
        val map = hashMapOf<String, String>().also {
            if (trackParams.page.isNotEmpty()) {
                it["page"] = trackParams.page
            }
            if (trackParams.objectType.isNotEmpty()) {
                it["object_type"] = trackParams.objectType
            }
            if (trackParams.ctx.isNotEmpty()) {
                // Each map field is sent as one JSON string. If encoding throws, the error is
                // logged and "json convert error" is stored, so the key still appears.
                it["ctx"] = try {
                    TapJson.json.let { json ->
                        json.encodeToString(json.serializersModule.serializer<Map<String, String?>>(), trackParams.ctx)
                    }
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                    null
                } ?: "json convert error"
            }
            if (trackParams.extras.isNotEmpty()) {
                it["extra"] = try {
                    TapJson.json.let { json ->
                        json.encodeToString(json.serializersModule.serializer<Map<String, String?>>(), trackParams.extras)
                    }
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                    null
                } ?: "json convert error"
            }
            // Unlike ctx and extras, args may hold null values, which the Map<String, String?>
            // serializer writes as JSON null.
            if (trackParams.args.isNotEmpty()) {
                it["args"] = try {
                    TapJson.json.let { json ->
                        json.encodeToString(json.serializersModule.serializer<Map<String, String?>>(), trackParams.args)
                    }
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                    null
                } ?: "json convert error"
            }
        }

        TapLogger.logi("TapLeaderboard", "reportBizLog: action=${trackParams.action}, params=$map")

        openLog?.reportBusinessLog(
            trackParams.action,
            map
        )
    }

    /**
     * Returns at once without waiting for the report to be sent.
     */
    override fun submit() {
        coroutineScope.launch(Dispatchers.IO) {
            submitInternal()
        }
    }

    /**
     * Each setter returns this builder so calls chain. Putting the same key twice keeps the later
     * value, because map plus pair replaces it.
     */
    class Builder(action: String) {
        var params = TrackEvent.TrackParams(action = action)
            private set

        fun page(page: String) = apply {
            this.params = params.reduce {
                copy(page = page)
            }
        }

        fun objectType(objectType: String) = apply {
            this.params = params.reduce {
                copy(objectType = objectType)
            }
        }

        fun putCtx(key: String, value: String) = apply {
            this.params = params.reduce {
                copy(ctx = ctx + (key to value))
            }
        }

        fun putExtras(key: String, value: String) = apply {
            this.params = params.reduce {
                copy(extras = extras + (key to value))
            }
        }

        fun putArgs(key: String, value: String?) =
            apply { this.params = params.reduce { copy(args = args + (key to value)) } }

        /**
         * The event keeps the params value taken here, so later builder calls do not change it.
         */
        fun build() = DefaultTrackEvent(this)
    }
}
