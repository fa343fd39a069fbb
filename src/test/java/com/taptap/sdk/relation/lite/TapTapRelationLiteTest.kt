/*
 * Tests the TapTapRelationLite public API under Robolectric against TapService and RelationState.
 * Each test starts the SDK and signs a player in with signIn, writes players and follows straight
 * into RelationState, then drives an API call or a screen. It uses await to poll until
 * RelationState, a callback or a view shows the result. Screens are opened through started or
 * built directly, and their controllers are added to screens so that closeScreens tears them down
 * after each test. Reads of RelationState go through state or invites, which hold its lock.
 */
package com.taptap.sdk.relation.lite

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.initializer.api.TapSdkLauncher
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLogin
import com.taptap.sdk.relation.lite.api.RelationLiteService
import com.taptap.sdk.relation.lite.internal.RelationDialogActivity
import com.taptap.sdk.relation.lite.internal.TapTapRelationLiteCallback
import com.taptap.sdk.relation.lite.internal.TapTapRelationRequestCallback
import com.taptap.sdk.relation.lite.internal.datastore.RelationLiteDataStore
import com.taptap.sdk.relation.lite.internal.model.FriendsList
import com.taptap.sdk.relation.lite.internal.model.RelationLiteUserItem
import com.taptap.sdk.relation.lite.internal.ui.portrait.PortraitMessengerActivity
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.service.RelationLiteRoutes
import com.taptap.service.RelationState
import com.taptap.service.TapService
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TapTapRelationLiteTest {
    /**
     * The Robolectric application shared by SDK start, intents and the started-activity queue.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The controllers of every screen a test opened; closeScreens destroys them after each test.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    /** Closes the screens a test opened, so that their fragments stop listening to the shared flows. */
    @After
    fun closeScreens() {
        // Each screen goes through pause, stop and destroy in that lifecycle order. The looper is
        // then idled so that work posted during teardown runs before the next test.
        screens.forEach { it.pause().stop().destroy() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts the SDK on the service stand-in and signs NAME in with the given scopes. */
    private fun signIn(name: String, vararg scopes: String = arrayOf("public_profile", "user_friends")): TapTapAccount {
        // TapService.start gives the base URL that the SDK options point at for this client id.
        val baseUrl = TapService.start(CLIENT_ID)
        // The appId 4321 comes back as the invite's obj_id in
        // relationLiteServiceInvitesWithTheGamesAppId.
        TapSdkLauncher.start(app, TapTapSdkOptions(CLIENT_ID, "token", RegionType.CN, baseUrl, appId = 4321))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The callbacks are left empty; the signed-in account is read from getCurrentTapAccount
        // once the name dialog is confirmed.
        TapTapLogin.loginWithScopes(activity, arrayOf(*scopes), object : TapTapCallback<TapTapAccount> {
            override fun onSuccess(result: TapTapAccount) {}

            override fun onFail(exception: TapTapException) {}
        })
        // Idling lets login show an AlertDialog whose view is an EditText for the player name.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(dialog).view as EditText).setText(name)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The second idle finishes the login started by the positive button, so
        // getCurrentTapAccount is set; the !! fails the test if it is not.
        shadowOf(Looper.getMainLooper()).idle()
        return TapTapLogin.getCurrentTapAccount()!!
    }

    /** Players "<prefix>0".. known to the service, each following and followed by ME (friends). */
    private fun friends(me: String, prefix: String, count: Int): List<String> = (0 until count).map {
        RelationState.addPlayer("$prefix$it", "$prefix$it", "open-$prefix$it").sdkUserId.also { id ->
            RelationState.follow(me, id)
            RelationState.follow(id, me)
        }
    }

    /**
     * Polls for up to 20 s. Each round advances the main looper by 20 ms to run posted work and
     * then checks. The sleep gives background threads time to progress, and the first non-null
     * result is returned.
     */
    private fun <T> await(check: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            check()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no answer in 20 s")
    }

    /** Opens the activity the SDK started. */
    private fun <T : Activity> started(type: Class<T>): T {
        // nextStartedActivity consumes the intent that the SDK started, and the class name is
        // checked before that intent, with its extras, builds the activity.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).also { screens += it }.setup().get()
    }

    private fun invites(from: String, to: String) =
        synchronized(RelationState) { RelationState.messages.filter { it.from == from && it.to == to } }

    @Test
    fun callbackHearsMissingScopeUntilUnregistered() {
        signIn("lite-noscope", "public_profile")
        val codes = mutableListOf<Int>()
        val errors = mutableListOf<Int>()
        val callback = object : TapTapRelationLiteCallback {
            override fun onRelationLiteResult(code: Int) {
                codes += code
            }
        }
        val request = object : TapTapRelationRequestCallback() {
            override fun onRequestError(code: Int, message: String?) {
                errors += code
            }
        }
        TapTapRelationLite.registerRelationLiteCallback(callback)
        TapTapRelationLite.getFansList("", request)
        TapTapRelationLite.unregisterRelationLiteCallback(callback)
        TapTapRelationLite.getFansList("", request)
        assertEquals(listOf(700002), codes)
        assertEquals(listOf(700002, 700002), errors)
    }

    @Test
    @Config(qualifiers = "land")
    fun landscapeInviteDialogSearchesAndInvitesAFriend() {
        val me = signIn("lite-land").unionId
        // Each friends call returns one id, and the two concatenated lists, land-ann0 and
        // land-bob0, are destructured into ann and bob.
        val (ann, bob) = friends(me, "land-ann", 1) + friends(me, "land-bob", 1)
        TapTapRelationLite.inviteGame()
        val activity = started(RelationDialogActivity::class.java)
        val list = activity.requireViewById<RecyclerView>(R.id.landscape_lite_invite_list_rv)
        await { list.adapter!!.itemCount.takeIf { it == 2 } }

        // "bob" matches land-bob0 only, and idling runs the filter, so the count is asserted
        // without polling.
        activity.requireViewById<EditText>(R.id.search_edit).apply { requestFocus(); setText("bob") }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, list.adapter!!.itemCount)
        // await waits until the single row has a laid-out view holder that can take the click.
        await { list.findViewHolderForAdapterPosition(0) }.itemView.performClick()
        activity.requireViewById<EditText>(R.id.landscape_lite_invite_send_edit).setText("来玩")
        activity.requireViewById<View>(R.id.landscape_lite_invite_send_button).performClick()

        val invite = await { invites(me, bob).firstOrNull() }
        assertEquals("game_invite", invite.objType)
        assertEquals("来玩", invite.text)
        // ann got nothing, so the search result alone chose the recipient.
        assertTrue(invites(me, ann).isEmpty())
    }

    @Test
    fun aFriendsListThatComesBackEmptyEmptiesTheStore() {
        val me = signIn("lite-lonely").unionId
        // One mutual friend, "lonely-0", is made, and the first fetch must load exactly that one
        // into the store.
        val pal = friends(me, "lonely-", 1).single()
        RelationLiteDataStore.fetchFriendsList()
        await { RelationLiteDataStore.getFriendsList().singleOrNull() }

        // A one-way unfollow ends the friendship. The second fetch comes back empty, and the store
        // must replace its old single-entry list with the empty one.
        RelationState.unfollow(me, pal)
        RelationLiteDataStore.fetchFriendsList()
        await { RelationLiteDataStore.getFriendsList().takeIf { it.isEmpty() } }
    }

    @Test
    fun aNextPageThatFailsComesBackEmptyWithItsCursorToAskAgain() {
        signIn("lite-retry")
        // The next-page URL is built on the same base URL under friend/v1/gone with from=10, which
        // this test expects to fail.
        val page = "${TapService.start(CLIENT_ID)}friend/v1/gone?from=10"
        val heard = LinkedBlockingQueue<FriendsList>()
        // CoroutineStart.UNDISPATCHED starts collecting in this thread up to its first suspension,
        // so the collector is subscribed before the fetch. The blocking queue hands emissions from
        // the Default threads to the test thread.
        val listening = CoroutineScope(Dispatchers.Default).launch(start = CoroutineStart.UNDISPATCHED) {
            RelationLiteDataStore.appendFriendsList.collect { heard += it }
        }
        RelationLiteDataStore.fetchFriendsList(page)
        // poll waits up to 20 s and returns null on timeout, which makes the assertion below fail.
        val back = heard.poll(20, TimeUnit.SECONDS)
        listening.cancel()
        // The failed page must come back as an empty FriendsList whose nextPage is the very URL
        // that failed, so the caller can ask again.
        assertEquals(FriendsList(nextPage = page), back)
    }

    @Test
    fun portraitInvitePageLoadsTheNextPageAfterTheFirst() {
        val me = signIn("lite-port").unionId
        val all = friends(me, "port-", 12)
        TapTapRelationLite.inviteTeam("team-7")
        val activity = started(PortraitMessengerActivity::class.java)
        val list = activity.requireViewById<RecyclerView>(R.id.portrait_invite_list_rv)
        // Worked example: 12 friends load 10 first; scrolling to position 9, the last loaded row,
        // must pull in the remaining 2, for 12 in all.
        await { list.adapter!!.itemCount.takeIf { it == 10 } }

        list.scrollToPosition(9)
        await { list.adapter!!.itemCount.takeIf { it == 12 } }
        // The last id that RelationState returns for my friends is taken as the one at position
        // 11, the row clicked below.
        val last = state { RelationState.friendsOf(me).last() }
        assertTrue(last in all)
        list.scrollToPosition(11)
        await { list.findViewHolderForAdapterPosition(11) }.itemView.performClick()
        activity.requireViewById<View>(R.id.portrait_invite_send_button).performClick()

        val invite = await { invites(me, last).firstOrNull() }
        // inviteTeam sends a team_invite, and the team id given to it is carried in
        // message_params.extra.team_id.
        assertEquals("team_invite", invite.objType)
        val params = invite.sharing["message_params"]!!.jsonObject
        assertEquals("team-7", params["extra"]!!.jsonObject["team_id"]!!.jsonPrimitive.content)
    }

    @Test
    fun friendsFansAndFollowingListsPage() {
        val me = signIn("lite-lists").unionId
        val mutual = friends(me, "lists-f", 12)
        RelationState.follow(RelationState.addPlayer("lists-fan", "fan", "open-fan").sdkUserId, me)
        RelationState.follow(me, RelationState.addPlayer("lists-idol", "idol", "open-idol").sdkUserId)
        val pages = mutableListOf<Pair<List<RelationLiteUserItem>, String>>()
        val callback = object : TapTapRelationRequestCallback() {
            override fun onFriendsListResult(friendsList: List<RelationLiteUserItem>, nextPageToken: String) {
                pages += friendsList to nextPageToken
            }

            override fun onFansListResult(fansList: List<RelationLiteUserItem>, nextPageToken: String) {
                pages += fansList to nextPageToken
            }

            override fun onFollowingListResult(followingList: List<RelationLiteUserItem>, nextPageToken: String) {
                pages += followingList to nextPageToken
            }
        }
        TapTapRelationLite.getFriendsList("", callback)
        // The first page's token is non-null, and passing it back must return the remaining
        // friends with an empty token, marking the end.
        val token = await { pages.firstOrNull()?.second }
        TapTapRelationLite.getFriendsList(token, callback)
        await { pages.getOrNull(1) }
        assertEquals("", pages[1].second)
        val names = (pages[0].first + pages[1].first).map { it.user.name }
        // Since friends() names players after their ids, the names over both pages must equal the
        // 12 ids.
        assertEquals(mutual.sorted(), names.sorted())

        TapTapRelationLite.getFansList("", callback)
        val fans = await { pages.getOrNull(2) }.first
        // The fans list also holds the mutual friends, who follow me too; taking them away must
        // leave just "fan".
        assertEquals(listOf("fan"), fans.map { it.user.name } - mutual.toSet())
        assertEquals("open-fan", fans.first { it.user.name == "fan" }.user.openId)
        TapTapRelationLite.getFollowingList("", callback)
        val following = await { pages.getOrNull(3) }.first
        // The idol is followed by me but does not follow back.
        assertTrue(following.first { it.user.name == "idol" }.followStatus.let { it.following && !it.followedBy })
    }

    @Test
    fun syncReachesTheServiceAndUnknownPlayersFail() {
        val me = signIn("lite-sync").unionId
        val friend = RelationState.addPlayer("sync-friend", "friend", "open-sync-friend")
        val results = mutableListOf<String>()
        val callback = object : TapTapRelationRequestCallback() {
            override fun onSyncRelationshipSuccess(openId: String, unionId: String) {
                results += "ok $openId/$unionId"
            }

            override fun onSyncRelationshipFail(message: String?, openId: String, unionId: String) {
                results += "fail $openId/$unionId"
            }
        }
        TapTapRelationLite.syncRelationshipWithOpenId(1, "me", "pal", "open-sync-friend", callback)
        await { results.firstOrNull() }
        TapTapRelationLite.syncRelationshipWithUnionId(2, "me", "ghost", "nobody", callback)
        await { results.getOrNull(1) }
        // A sync by open id reports that open id with an empty union id, and a sync by union id
        // reports the reverse. The unknown "nobody" fails.
        assertEquals(listOf("ok open-sync-friend/", "fail /nobody"), results)
        // single proves that exactly one sync from me was recorded, so the failed one left no
        // entry; the read holds the syncs list's lock.
        val synced = synchronized(RelationLiteRoutes.syncs) { RelationLiteRoutes.syncs.single { it.from == me } }
        assertEquals(friend.sdkUserId, synced.to)
        assertEquals(1, synced.action)
        assertEquals("pal", synced.participantNickname)
    }

    @Test
    fun profileCardUnfollows() {
        val me = signIn("lite-card").unionId
        val bob = friends(me, "card-bob", 1).single()
        // KEY_TARGET_PAGE 2 together with KEY_OPEN_ID opens Bob's profile card in
        // RelationDialogActivity. The activity is built directly, without going through the SDK,
        // and is added to screens.
        val intent = Intent(app, RelationDialogActivity::class.java)
            .putExtra("KEY_TARGET_PAGE", 2)
            .putExtra("KEY_OPEN_ID", "open-$bob")
        val activity = Robolectric.buildActivity(RelationDialogActivity::class.java, intent).also { screens += it }.setup().get()
        val unfollow = activity.requireViewById<View>(R.id.profile_unfollow_container)
        // Bob's name equals his id, since friends() names players after their ids, so the name
        // showing proves his card has loaded.
        await { activity.requireViewById<android.widget.TextView>(R.id.profile_user_name).text.takeIf { it == bob } }

        unfollow.performClick()
        // The unfollow asks for confirmation in a dialog, and the wait is for the latest dialog to
        // be showing.
        val dialog: Dialog = await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        dialog.requireViewById<View>(R.id.btn_confirm).performClick()
        await { state { (me to bob) !in RelationState.follows }.takeIf { it } }
        // Only my follow was removed, and Bob still follows me.
        assertTrue(state { (bob to me) in RelationState.follows })
    }

    @Test
    fun relationLiteServiceInvitesWithTheGamesAppId() {
        val me = signIn("lite-service").unionId
        val bob = friends(me, "service-bob", 1).single()
        // The service is looked up through ServiceManager, and inviteGame is called on it with
        // Bob's id directly.
        ServiceManager.getService(RelationLiteService::class.java)!!.inviteGame(bob)
        val invite = await { invites(me, bob).firstOrNull() }
        assertEquals("game_invite", invite.objType)
        // obj_id carries the appId 4321 set in the SDK options at sign-in.
        assertEquals("4321", invite.sharing["message_params"]!!.jsonObject["obj_id"]!!.jsonPrimitive.content)
    }

    /**
     * Runs block while holding the RelationState lock, so reads see consistent state while service
     * threads write to it.
     */
    private fun <T> state(block: () -> T): T = synchronized(RelationState) { block() }

    private companion object {
        /**
         * The client id used both to start TapService and in the SDK options.
         */
        const val CLIENT_ID = "lite-game"
    }
}
