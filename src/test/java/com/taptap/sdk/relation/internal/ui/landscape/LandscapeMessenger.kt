package com.taptap.sdk.relation.internal.ui.landscape

import android.os.Looper
import com.taptap.sdk.SignedInSdk
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.service.RelationState
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Two friends signed in on the service stand-in, and the landscape messenger opened by the SDK's opener. */
internal class LandscapeMessenger(val sdk: SignedInSdk, friendName: String) {
    val friend: String = sdk.signIn(friendName).unionId
    val me: String = sdk.signIn("$friendName's friend").unionId

    init {
        RelationState.follow(me, friend)
        RelationState.follow(friend, me)
        MessengerDataStore.appendFriendsList(emptyList(), false)
    }

    /** Calls open (an opener of TapRelationInternal) and starts the activity it asked for. */
    fun start(open: () -> Unit = { TapRelationInternal.startMessenger(friend) }): LandscapeMessengerActivity = open(open)

    companion object {
        /** Calls open (an opener of TapRelationInternal) and starts the activity it asked for. */
        fun open(open: () -> Unit): LandscapeMessengerActivity {
            open()
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            return Robolectric.buildActivity(LandscapeMessengerActivity::class.java, intent).setup().get()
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
    }
}
