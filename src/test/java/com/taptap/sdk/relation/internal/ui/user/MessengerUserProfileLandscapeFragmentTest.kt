/*
 * Checks, in the landscape configuration, that the user card asked for through
 * TapRelationInternal.showUserCard follows the shown player on a click. The service must then
 * record Alice following Dave, and the button must switch to its followed label.
 */
package com.taptap.sdk.relation.internal.ui.user

import android.widget.TextView
import com.taptap.sdk.SignedInSdk
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.ui.landscape.LandscapeMessenger
import com.taptap.sdk.relation.internal.ui.landscape.LandscapeMessenger.Companion.awaitUi
import com.taptap.service.RelationState
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "land")
class MessengerUserProfileLandscapeFragmentTest {
    @Test
    fun theCardFollowsTheUser() {
        val sdk = SignedInSdk()
        val dave = sdk.signIn("Landscape Dave").unionId
        val alice = sdk.signIn("Landscape Alice").unionId
        // The lambda asks for Dave's card, and the screen that open returns is used for every view
        // lookup below.
        val card = LandscapeMessenger.open { TapRelationInternal.showUserCard(dave) }

        val follow = card.requireViewById<TextView>(R.id.profile_follow_button)
        // Waiting for Dave's name means the profile has loaded before follow is clicked.
        awaitUi { card.requireViewById<TextView>(R.id.profile_user_name).text.takeIf { it == "Landscape Dave" } }
        follow.performClick()
        // The follow lands in RelationState asynchronously, so the pair is polled for rather than
        // asserted at once.
        awaitUi { (alice to dave).takeIf { it in RelationState.follows } }
        awaitUi { follow.text.takeIf { it == "已关注" } }
    }
}
