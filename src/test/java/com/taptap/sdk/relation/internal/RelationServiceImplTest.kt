/*
 * Robolectric tests of the relation module's service and shared state: the client id and signed-in
 * player that TapRelationInternal holds, opening the messenger on a friend, and game invites.
 * chatWith reads the message list with one user through RelationApi and returns it once the
 * callback has run, and onFail rethrows. Invites go through the RelationService found in
 * ServiceManager and report their outcome as a toast, so the tests wait for the toast before
 * checking the chat. RelationState seeds players, follows and the banner setting directly.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.SignedInSdk
import com.taptap.sdk.SignedInSdk.Companion.awaitMain
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.relation.api.RelationService
import com.taptap.sdk.relation.internal.model.ChatMessageList
import com.taptap.sdk.relation.internal.model.SdkUserInfo
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.service.RelationState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RelationServiceImplTest {
    private val sdk = SignedInSdk()

    private fun chatWith(userId: String): ChatMessageList {
        var list: ChatMessageList? = null
        RelationApi.fetchMessageList(userId, object : TapTapCallback<ChatMessageList> {
            override fun onSuccess(result: ChatMessageList) {
                list = result
            }

            override fun onFail(exception: TapTapException) = throw exception
        })
        return awaitMain { list }
    }

    @Test
    fun startTaskSetsTheGameAndSignInReadsThePlayerAndTheBannerSetting() {
        // The client id is already set before any player signs in.
        assertEquals(SignedInSdk.CLIENT_ID, TapRelationInternal.clientId)
        val me = sdk.signIn("Reader").unionId
        // Sign-in updates currentUser asynchronously; the wait ends once it holds the new player's
        // union id.
        awaitMain { TapRelationInternal.currentUser.takeIf { it.sdkUserId == me } }
        assertEquals("Reader", TapRelationInternal.currentUser.name)

        // With the banner setting off for this player, signing in again must turn
        // isNotificationEnable false.
        RelationState.bannerNotice[me] = false
        sdk.signIn("Reader")
        awaitMain { TapRelationInternal.isNotificationEnable.takeIf { !it } }
    }

    @Test
    fun aPlayerStillSignedInAtTheNextStartIsReadToo() {
        val me = sdk.signIn("Returning").unionId
        // currentUser is emptied while the player stays signed in, so only the next start can fill
        // it again.
        TapRelationInternal.currentUser = SdkUserInfo()

        // A second SignedInSdk starts the SDK again, which must read the player who is still
        // signed in.
        SignedInSdk()

        awaitMain { TapRelationInternal.currentUser.takeIf { it.sdkUserId == me } }
    }

    @Test
    fun chatFriendOpensTheMessengerOnThatFriend() {
        // Called with no player signed in; the test checks only the started activity and the
        // anchor id.
        ServiceManager.getService(RelationService::class.java)!!.chatFriend("chat-friend")

        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.taptap.sdk.relation.internal.ui.portrait.PortraitMessengerActivity", intent.component!!.className)
        // The intent asks the messenger for target page 1, and the friend id is kept in
        // anchorFriendId.
        assertEquals(1, intent.getIntExtra("KEY_TARGET_PAGE", 0))
        assertEquals("chat-friend", TapRelationInternal.anchorFriendId)
    }

    @Test
    fun inviteGameSendsAnInviteThatTheChatThenHolds() {
        val me = sdk.signIn("Inviter").unionId
        // Follows in both directions make invited-friend a friend of this player.
        RelationState.addPlayer("invited-friend", "Friend")
        RelationState.follow(me, "invited-friend")
        RelationState.follow("invited-friend", me)

        ServiceManager.getService(RelationService::class.java)!!.inviteGame("invited-friend")

        // The toast is posted once the invite has an answer; the wait ends on the first toast.
        awaitMain { ShadowToast.getTextOfLatestToast() }
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast())
        // Exactly one message is in the chat: a game_invite sent by this player that carries the
        // SDK client id.
        val message = chatWith("invited-friend").list.single()
        assertEquals("game_invite", message.objType)
        assertEquals(me, message.sender.id)
        assertEquals(SignedInSdk.CLIENT_ID, message.gameInvite.clientId)
    }

    @Test
    fun inviteToSomeoneNotAFriendFails() {
        sdk.signIn("Lonely Inviter")
        RelationState.addPlayer("stranger", "Stranger")

        // The stranger and this player follow neither way.
        ServiceManager.getService(RelationService::class.java)!!.inviteGame("stranger")

        awaitMain { ShadowToast.getTextOfLatestToast() }
        assertEquals("只能给好友发消息", ShadowToast.getTextOfLatestToast())
        // The refused invite leaves the chat with the stranger empty.
        assertEquals(0, chatWith("stranger").list.size)
    }
}
