/*
 * Opens the landscape messenger straight on page 2 of KEY_TARGET_PAGE, where the invite list is
 * shown. It picks the friend, types a text and sends it. The service's chat must then end with a
 * game_invite from the player that carries the typed text. The activity must also finish after the
 * send.
 */
package com.taptap.sdk.relation.internal.ui.landscape.invitelist

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.SignedInSdk
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.ui.landscape.LandscapeMessenger
import com.taptap.sdk.relation.internal.ui.landscape.LandscapeMessenger.Companion.awaitUi
import com.taptap.sdk.relation.internal.ui.landscape.LandscapeMessengerActivity
import com.taptap.service.RelationState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "land")
class LandscapeInviteListFragmentTest {
    @Test
    fun aPickedFriendIsInvitedToTheGameWithTheTypedText() {
        val messenger = LandscapeMessenger(SignedInSdk(), "Player Bob")
        // Built by hand, so LandscapeMessenger.start reads this intent back as the next started
        // activity. FLAG_ACTIVITY_NEW_TASK is added because the activity is started from the
        // application rather than from an activity.
        val intent = Intent(RuntimeEnvironment.getApplication(), LandscapeMessengerActivity::class.java)
            .putExtra("KEY_TARGET_PAGE", 2)
        val activity = messenger.start { RuntimeEnvironment.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
        val root = activity.window.decorView

        val list = root.requireViewById<RecyclerView>(R.id.landscape_invite_list_rv)
        // Finds the friend's row by the name LandscapeMessenger gave the friend and taps it to
        // pick them.
        awaitUi {
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull {
                it.requireViewById<TextView>(R.id.landscape_invite_list_name).text.toString() == "Player Bob"
            }
        }.performClick()
        root.requireViewById<EditText>(R.id.landscape_invite_send_edit).setText("join me")
        root.requireViewById<View>(R.id.landscape_invite_send_button).performClick()

        // Checks only the chat's last message, and only once it comes from the player. Type and
        // text are compared as one pair.
        val sent = awaitUi { RelationState.chat(messenger.me, messenger.friend).lastOrNull()?.takeIf { it.from == messenger.me } }
        assertEquals("game_invite" to "join me", sent.objType to sent.text)
        // The activity finishing is the last sign that the invite went out.
        awaitUi { activity.isFinishing.takeIf { it } }
    }
}
