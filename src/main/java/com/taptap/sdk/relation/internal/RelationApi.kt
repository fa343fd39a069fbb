/*
 * Lazily creates the shared resources used by relation requests: a coroutine scope and two HTTP
 * clients with different timeouts.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.http.TapHttp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

/**
 * Coroutines in this scope run one at a time on a single thread named tap_relation.
 */
val RelationApiScope by lazy {
    val coroutineExecutor = Executors.newSingleThreadExecutor {
        Thread(it, "tap_relation")
    }
    CoroutineScope(coroutineExecutor.asCoroutineDispatcher())
}

val netApi by lazy {
    TapHttp.newBuilder("TapRelation", "4.9.1")
        .enableAuthorization()
        .connectTimeout(10 * 1000L)
        .writeTimeout(5 * 1000L)
        .readTimeout(5 * 1000L)
        .build()
}

/**
 * Unlike netApi, this client does not enable authorization.
 */
val putFileApi by lazy {
    TapHttp.newBuilder("TapRelation", "4.9.1").readTimeout(60 * 1000L).writeTimeout(60 * 1000L).connectTimeout(60 * 1000L).build()
}
