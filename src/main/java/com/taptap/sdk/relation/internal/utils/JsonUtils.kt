/*
 * Turns a string-keyed map into JSON text through org.json's JSONObject.
 */
package com.taptap.sdk.relation.internal.utils

import org.json.JSONObject

object JsonUtils {
    fun stringify(map: Map<String, Any>): String = JSONObject(map).toString()
}
