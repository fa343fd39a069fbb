/*
 * Checks each way a rewarded video can end against the status string the game receives. Closing
 * early gives 1, closing after the full length gives 2, and the "nofill" and "broken" answers
 * chosen by a system property give 3 and 4. A second test shows that, after init with a blank
 * media key setting, a show reports 3 until clearAdCache runs init again. System properties are
 * process-wide, so @After clears both of them.
 */
package com.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.tapsdk.tapad.group.DirichletAdNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job 12: rewarded video, from the game's calls to the status it gets back. */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {
    @Before
    public void startGame() {
        GameScripts.startGame();
    }

    @After
    public void clearSettings() {
        System.clearProperty("tapad.answer");
        System.clearProperty("dirichlet.media_key");
    }

    /**
     * Recorded dialogs are reset first, so getLatestDialog returns the dialog this call showed
     * rather than one from an earlier step.
     */
    private static Dialog showVideo() {
        ShadowDialog.reset();
        NativeBridge.showVideo("revive");
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void eachWayAVideoEndsReachesTheGame() {
        NativeBridge.initAdSdk();
        shadowOf(Looper.getMainLooper()).idle();

        int from = GameScripts.mark();
        GameScripts.tap(showVideo(), "关闭");
        GameScripts.await(from, "onVideoCb(\"1\")");

        from = GameScripts.mark();
        Dialog ad = showVideo();
        // The looper clock is moved to VIDEO_SECONDS + 1 seconds, past the video's length, so the
        // same close tap now yields 2 instead of 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(DirichletAdNative.VIDEO_SECONDS + 1));
        GameScripts.tap(ad, "关闭");
        GameScripts.await(from, "onVideoCb(\"2\")");

        System.setProperty("tapad.answer", "nofill");
        from = GameScripts.mark();
        // Nothing is tapped; with this answer the status arrives without any player action.
        showVideo();
        GameScripts.await(from, "onVideoCb(\"3\")");

        System.setProperty("tapad.answer", "broken");
        from = GameScripts.mark();
        showVideo();
        GameScripts.await(from, "onVideoCb(\"4\")");
    }

    @Test
    public void clearCacheAfterAFailedInitInitializesAgain() {
        // Init reads this media key setting; the show that follows is expected to report 3.
        System.setProperty("dirichlet.media_key", "");
        NativeBridge.initAdSdk();
        int from = GameScripts.mark();
        showVideo();
        GameScripts.await(from, "onVideoCb(\"3\")");

        // The property is cleared before clearAdCache, so the init it triggers reads the default
        // key and the next show plays.
        System.clearProperty("dirichlet.media_key");
        NativeBridge.clearAdCache();
        shadowOf(Looper.getMainLooper()).idle();
        from = GameScripts.mark();
        GameScripts.tap(showVideo(), "关闭");
        GameScripts.await(from, "onVideoCb(\"1\")");
    }
}
