/*
 * Declares a GET endpoint that returns a RepResponse and sends every map entry as a query
 * parameter.
 */
package com.taptap.sdk.rep.internal.api

import com.taptap.sdk.base.network.annotation.Module
import com.taptap.sdk.rep.internal.model.RepResponse
import retrofit2.http.GET
import retrofit2.http.QueryMap

@Module(name = "TapRep", version = "4.9.1")
internal interface RepApiService {
    @GET("/rep/v1/get-uri")
    suspend fun getRepLink(
        @QueryMap params: Map<String, String> = emptyMap(),
    ): RepResponse
}
