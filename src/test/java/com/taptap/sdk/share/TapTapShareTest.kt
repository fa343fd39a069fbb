package com.taptap.sdk.share

import com.taptap.sdk.SignedInSdk
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TapTapShareTest {
    private val sdk = SignedInSdk()

    @Test
    fun withoutTapTapTheShareOpensTheFallbackPage() {
        val code = TapTapShare(TapTapShareBuilder(failUrl = "https://www.example.com/share-help")).share(sdk.activity)
        assertEquals(-1, code)
        assertEquals("https://www.example.com/share-help", shadowOf(sdk.activity).nextStartedActivity.dataString)
    }

    @Test
    fun withoutAFallbackPageTheSharePageOfTheServiceOpens() {
        assertEquals(-1, TapTapShare(null).share(sdk.activity))
        assertEquals("${sdk.baseUrl}share/browser", shadowOf(sdk.activity).nextStartedActivity.dataString)
    }
}
