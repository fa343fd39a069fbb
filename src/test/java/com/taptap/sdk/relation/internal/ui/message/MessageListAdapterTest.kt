/*
 * Checks MessageListAdapter on its own. Rows are shown in a plain RecyclerView that is set as the
 * content of the SDK's activity, and messages are built by the message helper. The tests cover
 * which view holder each message kind gets, and where timeline separators go when messages are
 * set, paged in from history or appended one by one. They also cover what a tap on an app card, a
 * user card from another game or a moment starts. TapRelationInternal.clientId is set to
 * this-game, and invites and cards are told apart from other games by their clientId.
 */
package com.taptap.sdk.relation.internal.ui.message

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.SignedInSdk
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.model.MessageAppInfo
import com.taptap.sdk.relation.internal.model.MessageInviteInfo
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.model.MessageMoment
import com.taptap.sdk.relation.internal.model.MessageMomentPin
import com.taptap.sdk.relation.internal.model.SdkUserInfo
import com.taptap.sdk.relation.internal.model.Sender
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessageListAdapterTest {
    private val sdk = SignedInSdk()

    /** A message at time t (seconds): sent by the player when mine, else by "friend". */
    private fun message(id: Int, t: Long, type: String = "user", objType: String = "", mine: Boolean = false, clientId: String = "") =
        MessageItem(
            messageId = "$id", time = t, type = type, objType = objType, isSender = mine,
            sender = Sender(id = if (mine) "" else "friend"),
            gameInvite = MessageInviteInfo(clientId = clientId), teamInvite = MessageInviteInfo(clientId = clientId),
        )

    /**
     * Lays the list out at 1000 by 100000 px so every row is bound at once, which lets
     * findViewHolderForAdapterPosition reach each one. The idle lets the first layout run.
     */
    private fun show(adapter: MessageListAdapter): RecyclerView {
        val list = RecyclerView(sdk.activity).apply { layoutManager = LinearLayoutManager(context) }
        (sdk.activity as Activity).setContentView(list, ViewGroup.LayoutParams(1000, 100_000))
        list.adapter = adapter
        shadowOf(Looper.getMainLooper()).idle()
        return list
    }

    @Test
    fun everyMessageKindGetsItsRow() {
        // Invites whose clientId matches this value get their kind's own row. The two invites
        // tagged other-game get the default invite rows instead.
        TapRelationInternal.clientId = "this-game"
        // Each entry pairs (type, objType) with the expected view holder suffix. Whether the
        // prefix is Sender or Receiver depends on who sent the message.
        val kinds = listOf(
            "user" to "" to "TextVH", "object" to "image" to "ImageVH", "object" to "emoji" to "EmojiVH",
            "object" to "user" to "UserVH", "object" to "app" to "GameDetailVH", "object" to "group" to "ForumVH",
            "object" to "topic" to "MomentVH", "object" to "review" to "ReviewVH", "object" to "web" to "SharingVH",
            "object" to "game_invite" to "GameInviteVH", "object" to "team_invite" to "TeamInviteVH",
            "deleted" to "" to "DeletedVH",
        )
        // Builds two messages per kind at time 1000+i: the player's at id 2i+1 first, then the
        // friend's at 2i. For example, the image kind at i = 1 gives ids 3 and 2 at t 1001. Two
        // other-game invites follow at t 2000 and 2001.
        val messages = kinds.flatMapIndexed { i, (kind, _) ->
            listOf(true, false).map { mine -> message(i * 2 + if (mine) 1 else 0, 1000L + i, kind.first, kind.second, mine, "this-game") }
        } + message(100, 2000, "object", "game_invite", clientId = "other-game") +
            message(101, 2001, "object", "team_invite", mine = true, clientId = "other-game")
        val adapter = MessageListAdapter()
        val list = show(adapter)
        adapter.setMessageList(messages)
        shadowOf(Looper.getMainLooper()).idle()

        // Collects each row's holder class name in adapter order. The !! relies on the tall layout
        // having bound every row.
        val rows = (0 until adapter.itemCount).map { list.findViewHolderForAdapterPosition(it)!!::class.simpleName }
        // A separator after 20 rows in a row without one, and before a message 5 minutes later.
        val expected = kinds.flatMap { (_, vh) -> listOf("Sender$vh", "Receiver$vh") }.toMutableList()
            .apply { add(20, "MessageTimelineVH") } + "MessageTimelineVH" + "ReceiverDefaultInviteVH" + "SenderDefaultInviteVH"
        assertEquals(expected, rows)
    }

    @Test
    fun timelinesSeparateMessagesFiveMinutesApartAndOlderPagesFromTheTop() {
        val adapter = MessageListAdapter()
        show(adapter)
        // Times are 1000, 1100 and 1500. The 100 s gap adds nothing, while the 400 s gap is over
        // five minutes, so one timeline goes before message 3. Timelines have an empty messageId,
        // so the map shows their type instead.
        adapter.setMessageList(listOf(message(1, 1000), message(2, 1100), message(3, 1500)))
        assertEquals(listOf("1", "2", "timeline", "3"), adapter.messageList.map { it.messageId.ifEmpty { it.type } })

        // The older page at t 100 and 200 goes in front. Message 1 at t 1000 comes 800 s after t
        // 200, so a timeline is also inserted between the two pages.
        adapter.appendHistoryMessageList(listOf(message(4, 100), message(5, 200)))
        assertEquals(
            listOf("4", "5", "timeline", "1", "2", "timeline", "3"),
            adapter.messageList.map { it.messageId.ifEmpty { it.type } },
        )

        // A message arriving on its own is stamped too when it comes five minutes after the last.
        adapter.appendMessage(message(6, 2000))
        // Message 6 comes 500 s after message 3 (t 1500) and gets a timeline. Message 7 comes 10 s
        // after message 6 and does not.
        adapter.appendMessage(message(7, 2010))
        assertEquals(listOf("3", "timeline", "6", "7"), adapter.messageList.takeLast(4).map { it.messageId.ifEmpty { it.type } })
    }

    @Test
    fun tapsOnAGameCardAMomentAndAUserCardFromAnotherGameOpenTheirPages() {
        TapRelationInternal.clientId = "this-game"
        val adapter = MessageListAdapter()
        val list = show(adapter)
        // Three object messages at t 1000 to 1002 are close enough to add no timeline, so adapter
        // positions 0 to 2 match this list.
        adapter.setMessageList(listOf(
            message(1, 1000, "object", "app").copy(app = MessageAppInfo(id = 7, uri = "taptap://app/7")),
            message(2, 1001, "object", "user").copy(clientId = "other-game", user = SdkUserInfo(sdkUserId = "shared-user")),
            message(3, 1002, "object", "topic").copy(moment = MessageMoment(id = "9", pin = MessageMomentPin(uri = "taptap://moment/9"))),
        ))
        shadowOf(Looper.getMainLooper()).idle()

        // The app card starts an ACTION_VIEW intent on its uri from the SDK's activity.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(sdk.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "taptap://app/7", opened.action to opened.dataString)

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The user card from another game is started from the application, so it is read there. It
        // opens page 3 with the card's sdkUserId as KEY_UNION_ID.
        val card = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(3 to "shared-user", card.getIntExtra("KEY_TARGET_PAGE", 0) to card.getStringExtra("KEY_UNION_ID"))

        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // The moment opens its pin's uri with ACTION_VIEW, also from the SDK's activity.
        val moment = shadowOf(sdk.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "taptap://moment/9", moment.action to moment.dataString)
    }
}
