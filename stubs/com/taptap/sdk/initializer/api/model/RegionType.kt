/*
 * Stand-in for the TapTap SDK's region setting (the SDK core is not served here).
 */
package com.taptap.sdk.initializer.api.model

enum class RegionType {
    CN,
    GLOBAL,
}
