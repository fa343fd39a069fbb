/*
 * Covers rewarded video ads. play loads an ad for a slot, records every listener callback into
 * events in order and shows the ad from a started activity. It builds the RewardVideoActivity from
 * the Intent that activity launched and returns once onAdShow fires. The tests advance the main
 * looper's clock to play the fake 15-second video, read the reward map, and press close, the card
 * button or back. This checks the reward, tracking and exit rules.
 */
package com.norvabex.sspsdk;

import static com.norvabex.sspsdk.AdTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.norvabex.sspsdk.ssp.reward.RewardExitDialog;
import com.norvabex.sspsdk.ssp.reward.RewardVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdTest {
    /**
     * Callbacks in arrival order. Copy-on-write, since callbacks may run on another thread while
     * the test reads the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * The reward info last passed to onRewardVerify, kept for assertions.
     */
    private final AtomicReference<Map<String, ?>> reward = new AtomicReference<>();
    /**
     * Controller of the launched reward screen, kept so a test can pause and resume it.
     */
    private ActivityController<RewardVideoActivity> screen;

    /** Loads a rewarded video of 15 s and shows it until it plays. */
    private RewardVideoActivity play(String slotId) throws Exception {
        // Every media source reports a 15000 ms duration, so the video ends once the looper clock
        // passes 15 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        Activity game = AdTestSupport.start();
        AtomicReference<IQyRewardVideoAd> loaded = new AtomicReference<>();
        QySdk.createAdNative(game).loadRewardVideoAd(AdTestSupport.slot(slotId, 1), new IQYNative.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoad(IQyRewardVideoAd ad) {
                loaded.set(ad);
            }

            @Override
            public void onError(int code, String message) {
                events.add("error " + code);
            }
        });
        // Also stops on a load error. In that case loaded stays null and the next line throws
        // NullPointerException.
        await(() -> loaded.get() != null || !events.isEmpty());
        loaded.get().setRewardVideoAdInteractionListener(new IQyRewardVideoAd.IAdInteractionListener() {
            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onAdClick() {
                events.add("click");
            }

            @Override
            public void onVideoComplete() {
                events.add("complete");
            }

            @Override
            public void onAdClose() {
                events.add("close");
            }

            @Override
            public void onRewardVerify(Map<String, ?> rewardInfo) {
                events.add("reward");
                reward.set(rewardInfo);
            }
        });
        loaded.get().showRewardVideoAd(game);
        // The screen is built from the Intent that showRewardVideoAd started, and setup takes it
        // through create, start and resume.
        screen = Robolectric.buildActivity(RewardVideoActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        await(() -> events.contains("show"));
        return screen.get();
    }

    @Test
    public void aVideoPlayedToItsEndIsRewardedAndThenClosed() throws Exception {
        RewardVideoActivity screen = play("reward-full");
        // 16 s passes the 15 s video, so reward fires, followed by complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(List.of("show", "reward", "complete"), events);
        assertEquals("real", reward.get().get("verifyType"));
        assertEquals("10", reward.get().get("rewardAmount"));
        screen.findViewById(R.id.qy_count_down_close).performClick();
        assertEquals("close", events.get(3));
        // The close button reports close and also finishes the activity.
        assertTrue(screen.isFinishing());
        AdTestSupport.awaitRequest("/track?e=complete&id=reward-full-1");
    }

    @Test
    public void stayingOnTheAdsPageForItsSecondsEarnsTheCoinReward() throws Exception {
        // The JSON after the slot id sets the stay mode and a 5-second stay. rewardView is the
        // card's text, whose prompt carries that 5.
        TextView rewardText = play("reward-stay{\"stayRewardMode\":1,\"stayDurationSeconds\":5}").host.cardView.rewardView;
        assertEquals("点击并浏览5秒领取奖励", rewardText.getText().toString());
        screen.get().findViewById(R.id.qy_card_download_btn).performClick();
        // The screen is paused while 6 s pass, standing in for the user being away on the ad's
        // page. That is more than the 5 s required, so on resume a /reward request and the granted
        // text are expected.
        screen.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        screen.resume();
        AdTestSupport.awaitRequest("/reward?id=reward-stay-1");
        await(() -> rewardText.getText().toString().equals("奖励已发放"));
    }

    /**
     * Sends a back key to the host and returns the exit confirmation dialog, failing if none is
     * showing.
     */
    private RewardExitDialog back(RewardVideoActivity screen) {
        screen.host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RewardExitDialog && dialog.isShowing());
        return (RewardExitDialog) dialog;
    }

    @Test
    public void leavingEarlyAsksFirstAndGivesNoReward() throws Exception {
        RewardVideoActivity screen = play("reward-early");
        // 3 s is well short of the 15 s video, so no reward is due yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RewardExitDialog dialog = back(screen);
        // The positive button dismisses the dialog and keeps the ad running. The negative button,
        // after a second back, closes the ad.
        dialog.findViewById(R.id.qy_dialog_positive_btn).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());
        back(screen).findViewById(R.id.qy_dialog_negative_btn).performClick();
        // An early exit records no reward or complete event.
        assertEquals(List.of("show", "close"), events);
        assertTrue(screen.isFinishing());
    }
}
