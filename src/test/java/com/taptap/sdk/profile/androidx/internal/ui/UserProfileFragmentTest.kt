package com.taptap.sdk.profile.androidx.internal.ui

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.taptap.sdk.SignedInSdk
import com.taptap.sdk.SignedInSdk.Companion.awaitMain
import com.taptap.sdk.profile.R
import com.taptap.sdk.profile.androidx.internal.ui.target.FragmentActivityTarget
import com.taptap.sdk.profile.support.TapTapProfile
import com.taptap.sdk.profile.support.internal.ui.UserProfileDialogArguments
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserProfileFragmentTest {

    @Test
    fun showsTheCardInTheHostActivityThenFollowsAndUnfollows() {
        val sdk = SignedInSdk()
        val dan = sdk.signIn("Dan")
        TapTapProfile.showProfile(dan.openId)
        val own = Robolectric.buildActivity(
            com.taptap.sdk.profile.support.internal.ui.UserProfileActivity::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity,
        ).setup().get()
        awaitMain { own.findViewById<TextView?>(R.id.item_user_profile_header_username) }
        sdk.signIn("Eve")

        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        UserProfileFragment.newInstance(UserProfileDialogArguments(dan.openId)).show(FragmentActivityTarget(host))
        fun text(id: Int) = host.findViewById<TextView?>(id)?.text?.toString()
        awaitMain { text(R.id.item_user_profile_header_username)?.takeIf { it == "Dan" } }

        host.findViewById<View>(R.id.item_user_profile_follow_btn).performClick()
        awaitMain { host.findViewById<View?>(R.id.profile_unfollow_container) }.performClick()
        awaitMain { host.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull()?.dialog }
            .findViewById<View>(R.id.btn_confirm).performClick()
        awaitMain { text(R.id.item_user_profile_follow_btn)?.takeIf { it == "关注" } }
    }
}
