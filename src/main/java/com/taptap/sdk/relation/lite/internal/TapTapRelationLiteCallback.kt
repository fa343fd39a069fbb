/*
 * A listener for the relation-lite module's results (700001 not signed in, 700002 the
 * user_friends scope missing), as TapTapRelationLite.registerRelationLiteCallback takes it.
 */
package com.taptap.sdk.relation.lite.internal

interface TapTapRelationLiteCallback {
    fun onRelationLiteResult(code: Int)
}
