/*
 * Exercises PortraitChatFragment inside the portrait messenger: paging, sending typed text, quick
 * messages and emoji, the friend's activity label, the image viewer, the settings for mute and
 * alias, image upload, and a refused send that is later resent. openChat signs in a friend and
 * then the player, makes them friends, and seeds messages. It waits for the friends cache, opens
 * the messenger on that friend's chat, and returns the fragment tagged chat. Assertions read the
 * fragment's messageAdapter and RelationState, and every wait goes through awaitUi.
 */
package com.taptap.sdk.relation.internal.ui.portrait.chat

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.SignedInSdk
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.relation.internal.model.FriendsListItem
import com.taptap.sdk.relation.internal.model.SdkFriendsInfo
import com.taptap.sdk.relation.internal.ui.input.Gallery
import com.taptap.sdk.relation.internal.ui.portrait.PortraitMessenger
import com.taptap.sdk.relation.internal.ui.portrait.PortraitMessenger.awaitUi
import com.taptap.sdk.relation.internal.ui.portrait.PortraitMessengerActivity
import com.taptap.sdk.relation.internal.ui.widgets.RefreshLoadRecyclerView
import com.taptap.service.RelationState
import com.flyjingfish.openimagelib.OpenImageActivity
import java.io.File
import java.util.Base64
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PortraitChatFragmentTest {
    private val sdk = SignedInSdk()
    /**
     * Set by each openChat, so the test bodies can use the player and the friend afterwards.
     */
    private lateinit var me: String
    private lateinit var friend: String

    init {
        // The open messenger asks for the friends' activity each half second (the poller keeps the
        // interval it has when it first starts).
        MessengerDataStore.activityStatusPoller.update(500)
    }

    /** Opens the messenger on the chat with a friend who sent count messages first; cached runs once the friends are cached. */
    private fun openChat(name: String, count: Int, seed: () -> Unit = {}, cached: () -> Unit = {}): PortraitChatFragment {
        // The friend signs in first and the player last, so the player is the current account when
        // the messenger opens.
        friend = sdk.signIn(name).unionId
        me = sdk.signIn("Alice chatting with $name").unionId
        RelationState.follow(me, friend)
        RelationState.follow(friend, me)
        // Sends count messages from the friend, with texts m1 to m{count}, before seed runs and
        // before the friends are cached.
        repeat(count) { RelationState.send(friend, me, "s$it", "m${it + 1}", "", JsonObject(emptyMap()), "") }
        // seed runs before caching, so anything it sets is in the friends list fetched next.
        // cached runs after caching and before the messenger opens.
        seed()
        PortraitMessenger.cacheFriends(1)
        cached()
        // Asks for the messenger on this friend's chat. PortraitMessenger.start then builds the
        // activity that was asked for.
        TapRelationInternal.startMessenger(friend)
        val activity: PortraitMessengerActivity = PortraitMessenger.start()
        return awaitUi { activity.supportFragmentManager.findFragmentByTag("chat") as? PortraitChatFragment }
    }

    /**
     * Reads the adapter's list rather than the views, so rows off screen still count.
     */
    private fun PortraitChatFragment.texts() = messageAdapter.messageList.map { it.contents.text }

    @Test
    fun theChatShowsTheLatestPagePagesBackAndSendsWhatIsTyped() {
        // Twelve messages are more than the first page holds: m12 is on it and m1 is not.
        val chat = openChat("Paged Bob", 12)
        awaitUi { chat.texts().takeIf { "m12" in it } }
        assertEquals(false, "m1" in chat.texts())

        // Calls the refresh callback directly instead of simulating a pull, and then waits for the
        // older page to bring in m1.
        chat.requireView().requireViewById<RefreshLoadRecyclerView>(R.id.portrait_chat_rv).onRefresh?.invoke()
        awaitUi { chat.texts().takeIf { "m1" in it } }

        chat.requireView().requireViewById<EditText>(R.id.portrait_chat_input_edit).setText("hello Bob")
        chat.requireView().requireViewById<android.view.View>(R.id.portrait_chat_send_button).performClick()
        awaitUi { RelationState.chat(me, friend).lastOrNull()?.takeIf { it.from == me && it.text == "hello Bob" } }
        awaitUi { chat.texts().takeIf { "hello Bob" in it } }
    }

    @Test
    fun theHeaderShowsTheFriendsActivityAsItChanges() {
        // Seeds the friend's activity as (1, "正在玩 Star Quest") before caching, so the friends list
        // fetched next carries that label.
        val chat = openChat("Playing Bob", 0, seed = { RelationState.activities[friend] = 1 to "正在玩 Star Quest" }) {
            // The friends list brings the label (no messenger, so no poll, runs while it is fetched).
            assertEquals("正在玩 Star Quest", MessengerDataStore.getFriendsList().single().activityStatus.label.text)
        }
        val status = chat.requireView().requireViewById<android.widget.TextView>(R.id.portrait_chat_game_status_text)
        awaitUi { status.takeIf { it.isShown && it.text.toString() == "正在玩 Star Quest" } }
        // Only the service value changes here. The header picks it up through the half-second poll
        // set in init.
        RelationState.activities[friend] = 1 to "正在玩"
        awaitUi { status.takeIf { it.isShown && it.text.toString() == "正在玩" } }
    }

    @Test
    fun anEmojiInATextMessageStaysWhereItWasTyped() {
        // The seed sends a single message, with id e1, that has "[smile]" in the middle of its
        // text. count is 0, so this is the only message from the friend.
        val chat = openChat("Emoji Bob", 0) { RelationState.send(friend, me, "e1", "hi [smile] there", "", JsonObject(emptyMap()), "") }
        val list = chat.requireView().requireViewById<RecyclerView>(R.id.portrait_chat_rv)
        // Finds the message by sendMessageId and then its bound row by position. The row's text
        // must equal the sent text exactly.
        val position = awaitUi { chat.messageAdapter.messageList.indexOfFirst { it.sendMessageId == "e1" }.takeIf { it >= 0 } }
        val row = awaitUi { list.findViewHolderForAdapterPosition(position)?.itemView }
        val text = row.requireViewById<android.widget.TextView>(R.id.message_text_only_content)
        awaitUi { text.text.toString().takeIf { it == "hi [smile] there" } }
    }

    @Test
    fun aTappedQuickMessageIsSent() {
        val chat = openChat("Quick Bob", 1)
        val quick = chat.requireView().requireViewById<RecyclerView>(R.id.portrait_chat_quick_message_rv)
        // Taps the first quick message, which sends "在吗？" from the player.
        awaitUi { quick.getChildAt(0) }.performClick()
        awaitUi { RelationState.chat(me, friend).lastOrNull()?.takeIf { it.from == me && it.text == "在吗？" } }
    }

    @Test
    fun aTappedImageOpensTheViewerOnThatImage() {
        val chat = openChat("Picture Bob", 0) {
            // Each round sends an image message, whose obj_id is a JSON string holding url, width
            // and height, and then a text "look". The chat therefore alternates image and text.
            for (name in listOf("first", "second")) {
                val image = buildJsonObject {
                    putJsonObject("message_params") {
                        put("obj_type", "image")
                        put("obj_id", "{\"url\":\"${sdk.baseUrl}/$name.png\",\"width\":40,\"height\":40}")
                    }
                }
                RelationState.send(friend, me, name, "", "image", image, "")
                RelationState.send(friend, me, "$name-text", "look", "", JsonObject(emptyMap()), "")
            }
        }
        val list = chat.requireView().requireViewById<RecyclerView>(R.id.portrait_chat_rv)
        val position = awaitUi {
            chat.messageAdapter.messageList.indexOfFirst { it.sendMessageId == "second" }.takeIf { it >= 0 }
        }
        // Scrolls so the second image's row is bound before its holder is looked up.
        list.scrollToPosition(position)
        val row = awaitUi { list.findViewHolderForAdapterPosition(position)?.itemView }
        row.requireViewById<android.view.View>(R.id.item_receiver_image_view).performClick()

        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val viewer = Robolectric.buildActivity(OpenImageActivity::class.java, intent).setup().get()
        // The viewer pages over the chat's two images and must open on the second one, index 1,
        // even though text rows sit between them.
        assertEquals(1, viewer.viewPager.currentItem)
    }

    /** The settings popup's row showing text. */
    private fun PortraitChatFragment.settingsRow(text: String): android.view.View {
        // Each call taps the more button and waits for the fragment's popupWindow. That is why the
        // test dismisses the popup before the second call.
        requireView().requireViewById<android.view.View>(R.id.portrait_chat_more).performClick()
        // Waits for the popup's content view as a ViewGroup, then rowOf finds the list inside it.
        val rows = awaitUi { popupWindow?.contentView?.let { it as? android.view.ViewGroup } }
        return awaitUi { PortraitMessenger.rowOf(rows, text) }
    }

    @Test
    fun theSettingsMuteTheChatAndSetTheFriendsAlias() {
        val chat = openChat("Settings Bob", 1)

        // Toggles the switch on the row showing "免打扰". The service must then record me to friend
        // in mutes.
        chat.settingsRow("免打扰").requireViewById<android.view.View>(R.id.switch_toggle).performClick()
        awaitUi { (me to friend).takeIf { it in RelationState.mutes } }

        chat.popupWindow?.dismiss()
        chat.settingsRow("设置备注").performClick()
        val dialog = awaitUi { chat.parentFragmentManager.findFragmentByTag("set_alias_dialog")?.view }
        // awaitUi advances the looper clock by 50 ms per try, so this waits about 20 tries until
        // uptime reaches the mark one second ahead.
        val typingAt = android.os.SystemClock.uptimeMillis() + 1000
        awaitUi { (android.os.SystemClock.uptimeMillis() >= typingAt).takeIf { it } }
        dialog.requireViewById<EditText>(R.id.input_dialog_text).setText("Bobby")
        dialog.requireViewById<android.view.View>(R.id.input_dialog_send_button).performClick()
        awaitUi { RelationState.aliases[me to friend]?.takeIf { it == "Bobby" } }
        // The new alias must also replace the friend's name in the chat header.
        awaitUi { chat.requireView().requireViewById<android.widget.TextView>(R.id.portrait_chat_friend_name).text.takeIf { it == "Bobby" } }
    }

    @Test
    fun anEmojiPickedFromThePanelIsSent() {
        val chat = openChat("Emoji Bob", 1)
        chat.requireView().requireViewById<android.view.View>(R.id.portrait_chat_emoji_icon).performClick()
        // Waits for the emoji panel's first item and taps it. The panel is the fragment's
        // emojiFragment, not a dialog.
        awaitUi { chat.emojiFragment.view?.findViewById<RecyclerView>(R.id.emoji_rv)?.getChildAt(0) }.performClick()
        val field = chat.requireView().requireViewById<EditText>(R.id.portrait_chat_input_edit)
        awaitUi { field.text.toString().takeIf { it == "[smile]" } }
        chat.requireView().requireViewById<android.view.View>(R.id.portrait_chat_send_button).performClick()
        awaitUi { RelationState.chat(me, friend).lastOrNull()?.takeIf { it.from == me && it.text == "[smile]" } }
    }

    @Test
    fun aPickedImageIsUploadedAndSentToTheChatItWasPostedIn() {
        val chat = openChat("Upload Bob", 1)
        val picked = File(chat.requireContext().cacheDir, "picked.png").apply {
            writeBytes(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4v4MBAARxAbjXjdRpAAAAAElFTkSuQmCC"))
        }
        Gallery.allow()
        // Once the image's row shows (its upload under way), the player opens another friend's chat.
        val carol = RelationState.addPlayer("upload-carol", "Carol").sdkUserId.also { RelationState.follow(me, it); RelationState.follow(it, me) }
        // When a row with a sender image view attaches, the picked image's upload is under way,
        // and the listener switches the current friend to Carol. The listener stays on the list
        // for the rest of the test.
        chat.requireView().requireViewById<RecyclerView>(R.id.portrait_chat_rv).addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: android.view.View) {
                if (view.findViewById<android.view.View>(R.id.item_sender_image_view) == null) return
                TapRelationInternal.currentChattingFriend = FriendsListItem(SdkFriendsInfo(sdkUserId = carol))
            }

            override fun onChildViewDetachedFromWindow(view: android.view.View) {}
        })

        chat.requireView().requireViewById<android.view.View>(R.id.portrait_chat_more_action_icon).performClick()
        // Taps index 1 of the more-actions list, the row that Gallery.pick then answers with the
        // file's name.
        awaitUi { chat.moreActionFragment.view?.findViewById<RecyclerView>(R.id.input_dialog_more_action_rv)?.getChildAt(1) }.performClick()
        Gallery.pick(chat.requireActivity(), picked.name)

        // The image must land in the chat with Bob, where it was posted. Carol's chat must stay
        // empty, even though Carol became the current friend during the upload.
        val sent = awaitUi { RelationState.chat(me, friend).lastOrNull()?.takeIf { it.objType == "image" } }
        assertEquals(me, sent.from)
        assertEquals(emptyList<Any>(), RelationState.chat(me, carol))
        assertEquals(true, RelationState.files.values.any { it.bytes.contentEquals(picked.readBytes()) })
    }

    @Test
    fun aMessageRefusedShowsAsFailedAndIsResentOnceTheCauseIsGone() {
        val chat = openChat("Leaving Bob", 1)
        awaitUi { chat.texts().takeIf { "m1" in it } }
        // Once Bob stops following the player, the next send does not reach the service's chat, as
        // checked after the wait below.
        RelationState.unfollow(friend, me)
        chat.requireView().requireViewById<EditText>(R.id.portrait_chat_input_edit).setText("still there?")
        chat.requireView().requireViewById<android.view.View>(R.id.portrait_chat_send_button).performClick()
        val list = chat.requireView().requireViewById<RecyclerView>(R.id.portrait_chat_rv)
        // Waits until the message's row shows its sending indicator and the item's sendState is 3.
        val failed = awaitUi {
            val position = chat.messageAdapter.messageList.indexOfFirst { it.contents.text == "still there?" }
            list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<android.view.View>(R.id.item_sender_text_loading)
                ?.takeIf { chat.messageAdapter.messageList[position].sendParams.sendState == 3 && it.isShown }
        }
        assertEquals(false, RelationState.chat(me, friend).any { it.text == "still there?" })

        // Bob follows back. A tap on the loading icon raises a dialog with btn_confirm, and after
        // confirming, the message must end up last in the chat, from the player.
        RelationState.follow(friend, me)
        failed.requireViewById<android.view.View>(R.id.message_loading_icon).performClick()
        val dialog = awaitUi { chat.requireActivity().supportFragmentManager.fragments.firstNotNullOfOrNull { it.view?.findViewById<android.view.View>(R.id.btn_confirm) } }
        dialog.performClick()
        awaitUi { RelationState.chat(me, friend).lastOrNull()?.takeIf { it.from == me && it.text == "still there?" } }
    }
}
