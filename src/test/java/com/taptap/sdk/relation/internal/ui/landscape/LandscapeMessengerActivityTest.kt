/*
 * Runs the landscape messenger activity against service state seeded in RelationState. One test
 * checks the friends list, the chat's latest page, a pull-down that loads the older page, and a
 * tapped quick message. The other picks an image through Gallery from the more-actions dialog and
 * checks that it is uploaded and sent. Each test builds a LandscapeMessenger pair of friends,
 * opens the activity through TapRelationInternal, and waits on the main looper with awaitUi before
 * every assertion.
 */
package com.taptap.sdk.relation.internal.ui.landscape

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.SignedInSdk
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.ui.input.Gallery
import com.taptap.sdk.relation.internal.ui.input.InputDialog
import java.io.File
import java.util.Base64
import com.taptap.sdk.relation.internal.ui.landscape.LandscapeMessenger.Companion.awaitUi
import com.taptap.sdk.relation.internal.ui.message.MessageListAdapter
import com.taptap.sdk.relation.internal.ui.widgets.RefreshLoadRecyclerView
import com.taptap.service.RelationState
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "land")
class LandscapeMessengerActivityTest {
    @Test
    fun theMessengerShowsFriendsAndTheChatPagesBackAndSendsAQuickMessage() {
        val messenger = LandscapeMessenger(SignedInSdk(), "Land Bob")
        // Twelve messages from the friend, with ids s0 to s11 and texts m1 to m12. The first page
        // holds m12 but not m1, so the pull below has an older page to fetch.
        repeat(12) { RelationState.send(messenger.friend, messenger.me, "s$it", "m${it + 1}", "", JsonObject(emptyMap()), "") }
        val root = messenger.start().window.decorView

        val friends = root.requireViewById<RecyclerView>(R.id.landscape_friends_list_rv)
        awaitUi { friends.getChildAt(0)?.findViewById<TextView>(R.id.landscape_friends_item_name)?.text?.toString()?.takeIf { it == "Land Bob" } }
        val chat = root.requireViewById<RefreshLoadRecyclerView>(R.id.landscape_chat_content_rv)
        // Reads texts from the adapter's list rather than from views, so rows that are off screen
        // still count.
        val texts = { (chat.adapter as MessageListAdapter).messageList.map { it.contents.text } }
        awaitUi { texts().takeIf { "m12" in it } }
        assertEquals(false, "m1" in texts())
        assertEquals("Land Bob", root.requireViewById<TextView>(R.id.landscape_chat_friend_name).text.toString())

        // Pulling down at the top of the list loads the older page.
        chat.scrollToPosition(0)
        // Waits until position 0 is fully visible, so the drag below starts at the top of the
        // list.
        awaitUi { (chat.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition().takeIf { it == 0 } }
        // A down at y 10 and then a move to y 300, a 290 px drag downward, fed straight to the
        // list's onTouchEvent.
        chat.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        chat.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10f, 300f, 0))
        awaitUi { texts().takeIf { "m1" in it } }

        val quick = root.requireViewById<RecyclerView>(R.id.landscape_chat_quick_message_rv)
        awaitUi { quick.getChildAt(0) }.performClick()
        // The first quick message sends "在吗？" from the player. The check waits for the service to
        // hold it, and the next line waits for the adapter to show it.
        awaitUi { RelationState.chat(messenger.me, messenger.friend).lastOrNull()?.takeIf { it.from == messenger.me && it.text == "在吗？" } }
        awaitUi { texts().takeIf { "在吗？" in it } }
    }

    @Test
    fun anImagePickedFromTheGalleryIsUploadedAndSent() {
        val messenger = LandscapeMessenger(SignedInSdk(), "Picture Bob")
        val activity = messenger.start()
        // Waits until the chat's current friend is this friend, so the picked image is posted into
        // this chat.
        awaitUi { TapRelationInternal.currentChattingFriend.user.sdkUserId.takeIf { it == messenger.friend } }
        // The bytes written to picked.png are the ones the file-store check at the end compares
        // against.
        val picked = File(activity.cacheDir, "picked.png").apply {
            writeBytes(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4v4MBAARxAbjXjdRpAAAAAElFTkSuQmCC"))
        }
        Gallery.allow()

        activity.window.decorView.requireViewById<View>(R.id.landscape_chat_more_action_icon).performClick()
        val dialog = awaitUi { (activity.supportFragmentManager.findFragmentByTag("input_dialog") as? InputDialog)?.view }
        // Taps the row at index 1 of the more-actions list, which is the row that Gallery.pick
        // then answers with the file's name.
        awaitUi { dialog.findViewById<RecyclerView>(R.id.input_dialog_more_action_rv)?.getChildAt(1) }.performClick()
        Gallery.pick(activity, picked.name)

        // Waits for the chat's last message to be an image. The service's files must then hold the
        // picked bytes, and the message must come from the player.
        val sent = awaitUi { RelationState.chat(messenger.me, messenger.friend).lastOrNull()?.takeIf { it.objType == "image" } }
        assertEquals(true, RelationState.files.values.any { it.bytes.contentEquals(picked.readBytes()) })
        assertEquals(messenger.me, sent.from)
    }
}
