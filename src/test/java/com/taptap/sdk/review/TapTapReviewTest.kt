package com.taptap.sdk.review

import android.content.Intent
import com.taptap.sdk.SignedInSdk
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TapTapReviewTest {
    @Test
    fun openReviewOpensTheGamesReviewPage() {
        val sdk = SignedInSdk()
        sdk.signIn("reviewer")
        TapTapReview.openReview()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("${sdk.baseUrl}review?client_id=${SignedInSdk.CLIENT_ID}", intent.dataString)
    }
}
