/*
 * Shared mutable module settings; regionType selects the API host.
 */
package com.taptap.sdk.moment

import com.taptap.sdk.initializer.api.model.RegionType

internal object TapMomentInternal {
    var regionType: RegionType = RegionType.CN

    var clientId: String = ""

    var currentPublishSessionId: String = ""
}
