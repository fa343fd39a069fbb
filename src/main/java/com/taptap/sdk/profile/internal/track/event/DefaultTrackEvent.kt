/*
 * Builds one profile analytics event and sends it through the openlog service. A Builder takes the
 * action, then gathers fields into new TrackParams copies. Its build adds the ui style entry to
 * ctx before making the event, since the constructors are private. submit runs submitInternal on
 * Dispatchers.IO, which turns the params into a string map, with each non-empty map as JSON, and
 * passes it to reportBusinessLog.
 */
package com.taptap.sdk.profile.internal.track.event

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.loge
import com.taptap.sdk.kit.internal.logi
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.profile.internal.extension.getUiStyle
import com.taptap.sdk.servicemanager.ServiceManager
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString

internal class DefaultTrackEvent private constructor(
    override val trackParams: TrackEvent.TrackParams,
) : TrackEvent {

    private constructor(builder: Builder) : this(builder.params)

    /**
     * Each instance makes its own scope, which submit launches into.
     */
    override val coroutineScope: CoroutineScope =
        CoroutineScope(Executors.newSingleThreadExecutor { Thread(TAG) }.asCoroutineDispatcher())

    private val openLogService: OpenLogService by lazy {
        ServiceManager.getService(OpenLogService::class.java) as OpenLogService
    }

    /**
     * Read at construction, which forces the lazy service lookup at once; if it is null,
     * submitInternal still logs the params but reports nothing.
     */
    private val openLog: ITapOpenlog? = openLogService.obtainOpenlog(TAG, "4.9.1")

    /**
     * Empty strings and maps are left out, so a page of "" gives no page key; through Builder, ctx
     * always holds ui_style_type, so ctx is always sent.
     */
    private fun submitInternal() {
        val params = hashMapOf<String, String>()
        if (trackParams.page.isNotEmpty()) {
            params["page"] = trackParams.page
        }
        if (trackParams.objectType.isNotEmpty()) {
            params["object_type"] = trackParams.objectType
        }
        if (trackParams.ctx.isNotEmpty()) {
            val ctxJson = try {
                TapJson.json.encodeToString<Map<String, String?>>(trackParams.ctx)
            } catch (e: Exception) {
                loge("TapJson", throwable = e)
                null
            } ?: "json convert error"
            params["ctx"] = ctxJson
        }
        if (trackParams.extras.isNotEmpty()) {
            val extraJson = try {
                TapJson.json.encodeToString<Map<String, String?>>(trackParams.extras)
            } catch (e: Exception) {
                loge("TapJson", throwable = e)
                null
            } ?: "json convert error"
            params["extra"] = extraJson
        }
        if (trackParams.args.isNotEmpty()) {
            val argsJson = try {
                TapJson.json.encodeToString<Map<String, String?>>(trackParams.args)
            } catch (e: Exception) {
                loge("TapJson", throwable = e)
                null
            } ?: "json convert error"
            params["args"] = argsJson
        }
        logi("TapProfileLog", "reportBizLog: action=${trackParams.action}, params=$params")
        openLog?.reportBusinessLog(trackParams.action, params)
    }

    override fun submit() {
        // Returns at once; the report runs later on an IO thread, so the caller gets no result or
        // error.
        coroutineScope.launch(Dispatchers.IO) {
            submitInternal()
        }
    }

    private companion object {
        private const val TAG = "TapProfile"
    }

    class Builder(action: String) {
        /**
         * Each setter swaps in a new TrackParams; a repeated key in ctx, extras or args replaces
         * the earlier value.
         */
        var params = TrackEvent.TrackParams(action = action)
            private set

        fun page(page: String): Builder {
            params = params.reduce {
                copy(page = page)
            }
            return this
        }

        fun objectType(objectType: String): Builder {
            params = params.reduce {
                copy(objectType = objectType)
            }
            return this
        }

        fun putCtx(key: String, value: String): Builder {
            params = params.reduce {
                copy(ctx = this.ctx + (key to value))
            }
            return this
        }

        fun putExtras(key: String, value: String): Builder {
            params = params.reduce {
                copy(extras = this.extras + (key to value))
            }
            return this
        }

        /**
         * Unlike ctx and extras, a null value is allowed here and encodes as JSON null.
         */
        fun putArgs(key: String, value: String?): Builder {
            params = params.reduce {
                copy(args = this.args + (key to value))
            }
            return this
        }

        /**
         * Adds ui_style_type last, so it replaces any ctx entry with that key set earlier; a
         * second build call makes another event from the same params.
         */
        fun build(): DefaultTrackEvent {
            params = params.reduce {
                copy(ctx = this.ctx + ("ui_style_type" to getUiStyle()))
            }
            return DefaultTrackEvent(this)
        }
    }

}
