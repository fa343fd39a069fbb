/*
 * Checks the rewarded-video flow through NativeBridge.initAdSdk and showVideo. It watches the
 * dialogs that are shown and counts the onVideoCb scripts. Ad work is posted to the main looper,
 * so a dialog appears only after the looper is idled. A status must come only from the request
 * that is still current, and only while its activity lives.
 */
package com.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.cocos.game.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The rules the rewarded video rests on: one request at a time, held while the SDK starts, tied to its activity. */
@RunWith(RobolectricTestRunner.class)
public class DirichletAdMgrTest {
    /**
     * Idles one second of main-looper clock so that delayed callbacks run, then counts the status
     * scripts evaluated since from.
     */
    private static long videoStatuses(int from) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return GameScripts.since(from).stream().filter(s -> s.contains("onVideoCb")).count();
    }

    @Test
    public void aShowDuringInitWaitsForTheSdkAndASecondShowIsIgnored() {
        GameScripts.startGame();
        ShadowDialog.reset();
        int from = GameScripts.mark();
        NativeBridge.initAdSdk();
        NativeBridge.showVideo("a");
        NativeBridge.showVideo("b");
        // Both shows were made while the SDK was still starting, so nothing is on screen until the
        // looper runs.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        GameScripts.tap(ShadowDialog.getLatestDialog(), "关闭");
        GameScripts.await(from, "onVideoCb(\"1\")");
        // There is exactly one status in total, so request "b" was dropped rather than queued
        // behind "a".
        assertEquals(1, videoStatuses(from));
    }

    @Test
    public void withoutConsentTheGameGetsThreeAndNoAd() {
        // Clearing privacy_sp removes the consent that startGame stored, so showVideo must answer
        // with status 3.
        GameScripts.startGame().getSharedPreferences("privacy_sp", Context.MODE_PRIVATE).edit().clear().commit();
        ShadowDialog.reset();
        int from = GameScripts.mark();
        NativeBridge.showVideo("a");
        GameScripts.await(from, "onVideoCb(\"3\")");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anAdOfAClosedGameActivityReportsNothing() {
        GameScripts.startGame();
        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class).setup();
        NativeBridge.initAdSdk();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.reset();
        NativeBridge.showVideo("a");
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        int from = GameScripts.mark();
        // The second activity is destroyed before the tap, and the ad's result must not reach the
        // game.
        second.pause().stop().destroy();
        GameScripts.tap(ad, "关闭");
        assertEquals(0, videoStatuses(from));
    }
}
