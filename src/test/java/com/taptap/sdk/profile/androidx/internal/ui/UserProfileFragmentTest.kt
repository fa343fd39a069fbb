/*
 * Robolectric test that a profile card asked for by the leaderboard page opens over that page, and
 * that following and then unfollowing work on it. Dan's own card is opened first, then Eve signs
 * in and the page's JavaScript bridge asks for Dan's card by open id. The card's views are then
 * looked up on the leaderboard host activity itself, not on a new activity. Each step waits on the
 * main thread for the view or dialog the previous click produces, and the test ends when the
 * follow button reads 关注 again.
 */
package com.taptap.sdk.profile.androidx.internal.ui

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.taptap.sdk.SignedInSdk
import com.taptap.sdk.SignedInSdk.Companion.awaitMain
import com.taptap.sdk.profile.R
import com.taptap.sdk.components.androidx.webview.jsbridge.delegate.JavascriptInterfaceDelegate
import com.taptap.sdk.leaderboard.androidx.LeaderboardActivity
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard
import com.taptap.sdk.profile.support.TapTapProfile
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserProfileFragmentTest {

    @Test
    fun leaderboardPageOpensTheCardOverThePageThenFollowsAndUnfollows() {
        val sdk = SignedInSdk()
        val dan = sdk.signIn("Dan")
        // Dan's own card is opened and waited for until its username view exists, before the
        // signed-in player changes.
        TapTapProfile.showProfile(dan.openId)
        val own = Robolectric.buildActivity(
            com.taptap.sdk.profile.support.internal.ui.UserProfileActivity::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity,
        ).setup().get()
        awaitMain { own.findViewById<TextView?>(R.id.item_user_profile_header_username) }
        // From here on Eve is the signed-in player viewing Dan's card.
        sdk.signIn("Eve")

        // The leaderboard page's openTapUserCard opens the card over the page.
        TapTapLeaderboard.openLeaderboard(sdk.activity, "lb-week", "public")
        val host = Robolectric.buildActivity(LeaderboardActivity::class.java, shadowOf(sdk.activity).nextStartedActivity).setup().get()
        // Depth-first search for the first WebView in a view tree, or null when none exists yet,
        // so it can be polled.
        fun View.webView(): WebView? = this as? WebView
            ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).webView() } }
        // Waits until the page's WebView exists, then takes the bridge registered as TapSDKApi
        // from it.
        val bridge = shadowOf(awaitMain { host.window.decorView.webView() }).getJavascriptInterface("TapSDKApi") as JavascriptInterfaceDelegate
        // openTapUserCard with Dan's open_id is the page-side request for the card.
        bridge.notice("""{"handlerName":"openTapUserCard","data":{"open_id":"${dan.openId}"}}""")
        // Returns null while the view is missing, so awaitMain can poll it.
        fun text(id: Int) = host.findViewById<TextView?>(id)?.text?.toString()
        awaitMain { text(R.id.item_user_profile_header_username)?.takeIf { it == "Dan" } }

        // Follow, then the unfollow option that appears, then the confirm button of the dialog
        // fragment that option opens.
        host.findViewById<View>(R.id.item_user_profile_follow_btn).performClick()
        awaitMain { host.findViewById<View?>(R.id.profile_unfollow_container) }.performClick()
        awaitMain { host.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull()?.dialog }
            .findViewById<View>(R.id.btn_confirm).performClick()
        // Waits until the follow button shows 关注 again once the unfollow is confirmed.
        awaitMain { text(R.id.item_user_profile_follow_btn)?.takeIf { it == "关注" } }
    }
}
