/*
 * Checks the leaderboard path from the game's side on Robolectric. While no account is set,
 * opening the leaderboard only sends the game its rank callback and starts no activity. After a
 * sign-in, a score submission logs its result, and a second open starts the leaderboard activity.
 * The account field and the leaderboard registration are static, so the test clears the first at
 * the start and unregisters the second at the end.
 */
package com.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.cocos.game.AppActivity;
import com.taptap.sdk.login.TapTapLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Job 7: the leaderboard page, score submission and the game's not-signed-in callback. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {
    @Test
    public void aSignedInPlayerSubmitsAndOpensTheLeaderboardAndTheGameHearsWhenNobodyIs() throws Exception {
        // A new process where nobody has signed in yet.
        Field account = TapTapLogin.class.getDeclaredField("account");
        account.setAccessible(true);
        account.set(null, null);
        AppActivity game = GameScripts.startGame();
        NativeBridge.registerLeaderboard();

        // The mark is taken before the call, so the await only matches script lines sent after it.
        int from = GameScripts.mark();
        NativeBridge.openLeaderboard("weekly");
        GameScripts.await(from, "window.SdkUtil.onRankCb()");
        // While signed out, the rank callback is the only answer; no activity has been started.
        assertNull(shadowOf(game).getNextStartedActivity());

        GameScripts.login("Ann");
        int logs = GameScripts.logMark();
        // The score is a JSON array of name and score pairs, here one pair for "weekly".
        NativeBridge.submitScore("[[\"weekly\",120]]");
        GameScripts.awaitLog(logs, "提交成功");
        NativeBridge.openLeaderboard("weekly");
        assertEquals("com.taptap.sdk.leaderboard.androidx.LeaderboardActivity",
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        NativeBridge.unregisterLeaderboard();
    }
}
