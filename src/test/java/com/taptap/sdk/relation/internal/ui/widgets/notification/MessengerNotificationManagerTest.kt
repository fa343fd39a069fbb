/*
 * Checks that a chat message pushed in real time shows a MessengerNotificationView banner in the
 * game's window, and that tapping the banner starts PortraitMessengerActivity. Bob, signed in
 * second, sends Alice a message through RelationApi.sendMessage. Alice then signs in again, which
 * is when the message is pushed to her. The banner is found through Robolectric's
 * ShadowWindowManagerImpl, which lists the views added to the window manager. Its name and text
 * are then compared with Bob's name and the sent message.
 */
package com.taptap.sdk.relation.internal.ui.widgets.notification

import android.content.Context
import android.view.WindowManager
import android.widget.TextView
import com.taptap.sdk.SignedInSdk
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.RelationApi
import com.taptap.sdk.relation.internal.model.SendMessageResult
import com.taptap.sdk.relation.internal.ui.landscape.LandscapeMessenger.Companion.awaitUi
import com.taptap.service.RelationState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class MessengerNotificationManagerTest {
    @Test
    fun aRealtimeMessageShowsABannerThatOpensTheChat() {
        val sdk = SignedInSdk()
        val alice = sdk.signIn("Banner Alice").unionId
        val bob = sdk.signIn("Banner Bob").unionId
        RelationState.follow(alice, bob)
        RelationState.follow(bob, alice)
        // sent is filled by the callback; awaitUi polls until it is non-null, so the message
        // exists on the service before Alice signs in.
        var sent: SendMessageResult? = null
        RelationApi.sendMessage(alice, "banner-1", "see you", object : TapTapCallback<SendMessageResult> {
            override fun onSuccess(result: SendMessageResult) {
                sent = result
            }

            // A failed send is rethrown rather than being ignored while the wait runs until it
            // times out.
            override fun onFail(exception: TapTapException) = throw exception
        })
        awaitUi { sent }
        // Alice signs in on the game's activity; the IM service pushes Bob's message to her.
        sdk.signIn("Banner Alice")

        // The banner is added through the window manager of sdk.activity, so that is the one whose
        // shadow is searched.
        val windowManager = sdk.activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // firstOrNull stays null until a banner view has been added, and awaitUi keeps polling
        // until then.
        val banner = awaitUi { Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.filterIsInstance<MessengerNotificationView>().firstOrNull() }
        // The sender's name is polled for, and once it shows the content text is checked directly.
        awaitUi { banner.requireViewById<TextView>(R.id.notification_user_name).text.toString().takeIf { it == "Banner Bob" } }
        assertEquals("see you", banner.requireViewById<TextView>(R.id.notification_content).text.toString())

        // Tapping the banner must start the chat screen, which Robolectric records as the next
        // started activity.
        banner.performClick()
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.taptap.sdk.relation.internal.ui.portrait.PortraitMessengerActivity", opened.component?.className)
    }
}
