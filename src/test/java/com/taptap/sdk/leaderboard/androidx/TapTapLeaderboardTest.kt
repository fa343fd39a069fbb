/*
 * Robolectric tests of the leaderboard entry points: opening the web page, submitting scores,
 * reporting a missing sign-in, and the page's JavaScript bridge closing the page. setUp builds a
 * fresh SignedInSdk and clears the account that TapTapLogin holds, so a test signs in by name only
 * where it needs a player. openPage turns the intent that openLeaderboard starts from the game
 * activity into a running LeaderboardActivity, and findWebView walks that activity's view tree to
 * reach the page. submit turns the callback of submitScores into a returned pair, so a test reads
 * either the response or the failure code.
 */
package com.taptap.sdk.leaderboard.androidx

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.plugin.R
import com.taptap.sdk.SignedInSdk
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardCallback
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardResponseCallback
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest.ScoreItem
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.taptap.sdk.login.TapTapLogin
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TapTapLeaderboardTest {
    private lateinit var sdk: SignedInSdk
    private lateinit var game: Activity

    @Before
    fun setUp() {
        sdk = SignedInSdk()
        // openLeaderboard starts its page from this activity, so the intent it starts is read from
        // this activity's shadow.
        game = sdk.activity
        // The sign-in stand-in keeps its account in memory; each test starts signed out.
        TapTapLogin::class.java.getDeclaredField("account").apply { isAccessible = true }.set(TapTapLogin, null)
    }

    /**
     * Runs every task queued on the main looper, so posted UI work such as the page load is done
     * before a test asserts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the page as the game does, and returns its host activity. */
    private fun openPage(leaderboardId: String): LeaderboardActivity {
        TapTapLeaderboard.openLeaderboard(game, leaderboardId, "public")
        // openLeaderboard only starts an intent; the activity is built here from that intent, and
        // setup takes it through create, start and resume.
        val page = Robolectric.buildActivity(LeaderboardActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        idle()
        return page
    }

    /**
     * Depth-first search: returns the view itself if it is a WebView, else the first WebView found
     * under any child in order, or null when the tree holds none.
     */
    private fun View.findWebView(): WebView? = this as? WebView
        ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findWebView() } }

    /**
     * Exactly one half of the pair is set: the response with a null code on success, or null with
     * the failure code on failure.
     */
    private fun submit(vararg scores: ScoreItem): Pair<SubmitScoresResponse?, Int?> {
        var result: Pair<SubmitScoresResponse?, Int?>? = null
        TapTapLeaderboard.submitScores(scores.toList(), object : TapTapLeaderboardResponseCallback<SubmitScoresResponse> {
            override fun onSuccess(data: SubmitScoresResponse) {
                result = data to null
            }

            override fun onFailure(code: Int, message: String) {
                result = null to code
            }
        })
        // result is written by the callback, which may run later; awaitMain keeps waiting until
        // the callback has set it.
        return SignedInSdk.awaitMain { result }
    }

    @Test
    fun openLeaderboardLoadsThePageWithIdAndCollection() {
        sdk.signIn("Ann")
        val webView = openPage("lb-week").window.decorView.findWebView()!!
        // The page URL is the SDK base URL plus the leaderboard path, with the id and collection
        // passed to openLeaderboard as query parameters in that order.
        assertEquals("${sdk.baseUrl}leaderboard?leaderboard_id=lb-week&collection=public", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun submitScoresReportsTheScoresAndRanksKept() {
        sdk.signIn("Ann")
        // Two scores on two boards: each board comes back with the id and score submitted, in the
        // order sent, and rank 1 on both.
        val (response, _) = submit(ScoreItem("lb-a", 120), ScoreItem("lb-b", 95))
        assertEquals(listOf("lb-a" to 120L, "lb-b" to 95L), response!!.scores.map { it.leaderboardId to it.currentUserScore?.score })
        assertEquals(listOf(1L, 1L), response.scores.map { it.currentUserScore?.rank })

        // A refusal keeps the leaderboard's own code (invalid arguments).
        assertEquals(500002, submit(ScoreItem("", 1)).second)
    }

    @Test
    fun notSignedInReachesTheRegisteredCallbackOnly() {
        val codes = ArrayList<Int>()
        val callback = object : TapTapLeaderboardCallback {
            override fun onLeaderboardResult(code: Int, message: String) {
                codes.add(code)
            }
        }
        TapTapLeaderboard.registerLeaderboardCallback(callback)
        TapTapLeaderboard.openLeaderboard(game, "lb-week", "public")
        // With no player signed in, both calls fail with 500102: submitScores through its own
        // callback, and openLeaderboard by starting no activity at all.
        assertEquals(500102, submit(ScoreItem("lb-a", 1)).second)
        assertNull(shadowOf(game).nextStartedActivity)
        // The registered callback saw both failures, one from the open and one from the submit, so
        // it holds two codes.
        assertEquals(listOf(500102, 500102), codes)

        TapTapLeaderboard.unregisterLeaderboardCallback(callback)
        TapTapLeaderboard.openLeaderboard(game, "lb-week", "public")
        // After unregistering, a further failed open adds nothing, so the count stays at 2.
        assertEquals(2, codes.size)
    }

    @Test
    fun pageShowNativeCloseShowsTheCloseButtonThatFinishesThePage() {
        sdk.signIn("Ann")
        val page = openPage("lb-week")
        // TapSDKApi is the name under which the page's JavaScript object is registered; the test
        // calls it as the page script would.
        val bridge = shadowOf(page.window.decorView.findWebView()!!).getJavascriptInterface("TapSDKApi")
        val close = page.findViewById<View>(R.id.leaderboard_web_close)!!
        // The close button starts hidden until the page asks for it.
        assertEquals(View.GONE, close.visibility)

        // The page calls the bridge off the main thread, as a WebView does.
        val call = Executors.newSingleThreadExecutor().submit {
            // The bridge is held as a plain object, so its notice method is reached by reflection;
            // the JSON names the handler showNativeClose with status true.
            bridge.javaClass.getMethod("notice", String::class.java)
                .invoke(bridge, """{"handlerName":"showNativeClose","data":{"status":true}}""")
        }
        // The bridge call runs on another thread; this waits until that future is done, so the
        // visibility change it asked for is in place.
        SignedInSdk.awaitMain { call.takeIf { it.isDone } }
        assertEquals(View.VISIBLE, close.visibility)

        // Clicking the shown close button finishes the page activity.
        close.performClick()
        assertTrue(page.isFinishing)
    }
}
