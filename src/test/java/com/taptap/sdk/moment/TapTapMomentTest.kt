/*
 * Robolectric tests of TapTapMoment: fetching the signed-in player's unread notification count,
 * and opening a scene page. Each test signs in by name and then waits on the main thread for the
 * outcome, a log line in one case and a started activity in the other.
 */
package com.taptap.sdk.moment

import android.content.Intent
import com.taptap.sdk.SignedInSdk
import com.taptap.sdk.SignedInSdk.Companion.awaitMain
import com.taptap.service.MomentRoutes
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class TapTapMomentTest {
    private val sdk = SignedInSdk()

    @Test
    fun fetchNotificationGetsThePlayersUnreadCount() {
        val player = sdk.signIn("moment-reader")
        // Two notifications are queued for this player, so the logged count is 2.
        MomentRoutes.notify(player.openId)
        MomentRoutes.notify(player.openId)
        TapTapMoment.fetchNotification()
        awaitMain { ShadowLog.getLogsForTag("TapMomentLog").firstOrNull { it.msg == "unread moment notifications: 2" } }
    }

    @Test
    fun openSceneOpensTheScenePage() {
        sdk.signIn("moment-scene")
        TapTapMoment.openScene("taprl0788695001")
        val intent = awaitMain { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The view intent opens the base URL's moment/scene path with the scene id, and the SDK
        // client id as client_id.
        assertEquals("${sdk.baseUrl}moment/scene/taprl0788695001?client_id=${SignedInSdk.CLIENT_ID}", intent.dataString)
    }
}
