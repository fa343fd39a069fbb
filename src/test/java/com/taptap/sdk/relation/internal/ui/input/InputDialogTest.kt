/*
 * Drives the landscape messenger's input dialog under Robolectric with landscape qualifiers. It
 * opens the dialog from the chat's emoji icon, picks the first emoji, appends text and waits for
 * the service's chat to hold the sent message. It then shows a dialog built by
 * InputDialog.newInstance(4) and waits for the typed text to become the friend's alias in
 * RelationState. Last, it recreates the activity while a dialog is open. Every step goes through
 * awaitUi, which advances the main looper until a check returns non-null.
 */
package com.taptap.sdk.relation.internal.ui.input

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.SignedInSdk
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.ui.landscape.LandscapeMessenger
import com.taptap.sdk.relation.internal.ui.landscape.LandscapeMessenger.Companion.awaitUi
import com.taptap.service.RelationState
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "land")
class InputDialogTest {
    @Test
    fun theDialogSendsTextWithAnEmojiAndSetsTheAlias() {
        val messenger = LandscapeMessenger(SignedInSdk(), "Typing Bob")
        val activity = messenger.start()
        // Waits for the friend's name in the chat header to be shown, taps the view with the given
        // id, then returns the view of the fragment tagged input_dialog once that fragment is an
        // InputDialog.
        val openDialog = { id: Int ->
            awaitUi { activity.window.decorView.findViewById<View>(R.id.landscape_chat_friend_name)?.takeIf { it.isShown } }
            activity.window.decorView.requireViewById<View>(id).performClick()
            awaitUi { (activity.supportFragmentManager.findFragmentByTag("input_dialog") as? InputDialog)?.view }
        }

        val emojiDialog = openDialog(R.id.landscape_chat_emoji_icon)
        val emojis = emojiDialog.requireViewById<View>(R.id.input_dialog_action_container)
        awaitUi { emojis.findViewById<RecyclerView>(R.id.emoji_rv)?.getChildAt(0) }.performClick()
        val field = emojiDialog.requireViewById<EditText>(R.id.input_dialog_text)
        // Tapping the first emoji puts "[smile]" in the field. The append below gives the expected
        // "[smile] hi" only if this text has landed first.
        awaitUi { field.text.toString().takeIf { it == "[smile]" } }
        field.text.append(" hi")
        emojiDialog.requireViewById<View>(R.id.input_dialog_send_button).performClick()
        awaitUi { RelationState.chat(messenger.me, messenger.friend).lastOrNull()?.takeIf { it.text == "[smile] hi" } }

        // Waits until no fragment is tagged input_dialog. The let turns a found fragment into
        // null, so awaitUi keeps looping, and a missing fragment falls to true. If the next dialog
        // were shown before this, the lookup below could find the old one.
        awaitUi { activity.supportFragmentManager.findFragmentByTag("input_dialog")?.let { null } ?: true }
        InputDialog.newInstance(4).show(activity.supportFragmentManager, "input_dialog")
        val aliasDialog = awaitUi { (activity.supportFragmentManager.findFragmentByTag("input_dialog") as? InputDialog)?.view }
        // The player types once the keyboard has come up (100 ms after the dialog).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        aliasDialog.requireViewById<EditText>(R.id.input_dialog_text).setText("Bobby")
        aliasDialog.requireViewById<View>(R.id.input_dialog_send_button).performClick()
        // The alias is keyed by the pair me to friend, so it belongs to this player's view of this
        // friend.
        awaitUi { RelationState.aliases[messenger.me to messenger.friend]?.takeIf { it == "Bobby" } }

        // An open dialog is rebuilt with the screen.
        InputDialog.newInstance(4).show(activity.supportFragmentManager, "input_dialog")
        awaitUi { activity.supportFragmentManager.findFragmentByTag("input_dialog")?.view }
        // Recreates the activity with the dialog showing and then drains the looper. The test
        // passes only if rebuilding the activity and its dialog throws nothing.
        activity.recreate()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
