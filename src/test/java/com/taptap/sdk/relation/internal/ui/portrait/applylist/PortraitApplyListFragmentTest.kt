/*
 * Checks the portrait apply list. Carol follows Alice, and Alice signs in last, so Alice's list,
 * opened by openApplyList, shows Carol's row. The row's follow text reads "回关" before the tap.
 * After the tap, RelationState must make the two friends, and the row's text must change to "互关".
 */
package com.taptap.sdk.relation.internal.ui.portrait.applylist

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.SignedInSdk
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.ui.portrait.PortraitMessenger
import com.taptap.sdk.relation.internal.ui.portrait.PortraitMessenger.awaitUi
import com.taptap.sdk.relation.internal.ui.portrait.PortraitMessenger.row
import com.taptap.service.RelationState
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PortraitApplyListFragmentTest {
    private val sdk = SignedInSdk()

    @Test
    fun aNewFollowerIsFollowedBack() {
        val carol = sdk.signIn("Following Carol").unionId
        val alice = sdk.signIn("Followed Alice").unionId
        RelationState.follow(carol, alice)

        TapRelationInternal.openApplyList()
        val activity = PortraitMessenger.start()

        val list = activity.requireViewById<RecyclerView>(R.id.portrait_apply_list_rv)
        // awaitUi retries row until the fetched list has bound a row with Carol's name.
        val carolRow = awaitUi { row(list, R.id.portrait_apply_list_name, "Following Carol") }
        val button = carolRow.requireViewById<TextView>(R.id.portrait_apply_list_follow_text)
        assertTrue(button.text == "回关")
        button.performClick()

        awaitUi { RelationState.isFriend(alice, carol).takeIf { it } }
        // Looks the row up again on each try, so a row that is rebound or replaced after the
        // follow is still found.
        awaitUi { row(list, R.id.portrait_apply_list_name, "Following Carol")
            ?.requireViewById<TextView>(R.id.portrait_apply_list_follow_text)?.text?.takeIf { it == "互关" } }
    }
}
