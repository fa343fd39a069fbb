package com.taptap.sdk.relation.internal.ui.portrait

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.taptap.sdk.login.TapTapLogin
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.service.RelationState
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Opens the portrait messenger and reads its screens, for the portrait pages' tests. */
object PortraitMessenger {
    /**
     * The activity that the opener just asked for, or the given intent, started and shown, in touch
     * mode as on a phone (so no field takes the focus by itself), on the friends cached now.
     */
    fun start(intent: Intent? = null): PortraitMessengerActivity {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        val started = intent ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        closeLast()
        return Robolectric.buildActivity(PortraitMessengerActivity::class.java, started).setup().also { last = it }.get()
    }

    private var last: ActivityController<PortraitMessengerActivity>? = null

    /** The messenger of an earlier test would still take the shared flows' values (and the chat's anchor). */
    private fun closeLast() {
        last?.pause()?.stop()?.destroy()
        last = null
    }

    /** Fetches the signed-in player's friends into the messenger's cache, as an earlier visit would. */
    fun cacheFriends(count: Int) {
        // Asked again each second: a fetch that an earlier sign-in left in flight may land after it.
        closeLast()
        var asked = 0L
        val me = TapTapLogin.getCurrentTapAccount()?.unionId
        awaitUi {
            if (System.currentTimeMillis() - asked > 1000) {
                MessengerDataStore.fetchFriendsList()
                asked = System.currentTimeMillis()
            }
            // An earlier player's list may hold as many friends, so the ids tell it is this player's.
            MessengerDataStore.getFriendsList().takeIf { list ->
                list.size == count && list.map { it.user.sdkUserId }.toSet() == RelationState.friendsOf(me.orEmpty()).toSet()
            }
        }
    }

    /** Runs the main looper, its clock moving on, until check gives a value, for up to 20 s. */
    fun <T> awaitUi(check: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            check()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no answer in 20 s")
    }

    /** The row of the list whose text view textId shows text. */
    fun row(list: RecyclerView, textId: Int, text: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(textId)?.text?.toString() == text }

    /** The child of group (a row of a list) that shows text. */
    fun rowOf(group: ViewGroup, text: String): View? {
        val list = group as? RecyclerView ?: (0 until group.childCount).map { group.getChildAt(it) }
            .firstNotNullOfOrNull { it as? RecyclerView } ?: group
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { text in texts(it) }
    }

    /** Every text shown under view. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
