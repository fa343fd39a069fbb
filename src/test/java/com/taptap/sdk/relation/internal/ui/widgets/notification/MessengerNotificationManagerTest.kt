package com.taptap.sdk.relation.internal.ui.widgets.notification

import android.content.Context
import android.view.WindowManager
import android.widget.TextView
import com.taptap.sdk.SignedInSdk
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.extensions.toNotificationMessage
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.model.MessageThread
import com.taptap.sdk.relation.internal.model.RealtimeChatMessage
import com.taptap.sdk.relation.internal.ui.landscape.LandscapeMessenger.Companion.awaitUi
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
        val message = RealtimeChatMessage(
            MessageThread(name = "Banner Bob", threadId = "bob"),
            MessageItem(messageId = "7", summary = "see you", type = "user"),
        )
        MessengerNotificationManager.showNotification(message.toNotificationMessage())

        val windowManager = sdk.activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val banner = awaitUi { Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.filterIsInstance<MessengerNotificationView>().firstOrNull() }
        assertEquals("Banner Bob", banner.requireViewById<TextView>(R.id.notification_user_name).text.toString())
        assertEquals("see you", banner.requireViewById<TextView>(R.id.notification_content).text.toString())

        banner.performClick()
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.taptap.sdk.relation.internal.ui.portrait.PortraitMessengerActivity", opened.component?.className)
    }
}
