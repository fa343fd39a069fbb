package com.plugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.taptap.service.AchievementRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Job 6: the game's achievements, as the player sees them afterwards. */
@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {
    @Test
    public void unlockAndIncrementReachThePlayersAchievements() throws Exception {
        AchievementRoutes.INSTANCE.define("first_win", "First win", 1);
        AchievementRoutes.INSTANCE.define("ten_wins", "Ten wins", 10);
        GameScripts.startGame();
        GameScripts.login("Ann");
        NativeBridge.registerAchievement();

        // Each logMark is taken before its call, so awaitLog looks only at later lines and the
        // first success cannot satisfy the second wait.
        int logs = GameScripts.logMark();
        NativeBridge.unlockAchievement("first_win");
        GameScripts.awaitLog(logs, "成就更新成功");
        logs = GameScripts.logMark();
        NativeBridge.incrementAchievement("ten_wins", 3);
        GameScripts.awaitLog(logs, "成就更新成功");
        NativeBridge.unregisterAchievement();

        // Reset so that the loop below sees only the dialog opened by showAchievements.
        ShadowDialog.reset();
        NativeBridge.showAchievements();
        Dialog shown = null;
        // Polls for up to 200 rounds of idling the main looper and sleeping 20 ms, about 4 s,
        // until a dialog is recorded.
        for (int i = 0; i < 200 && shown == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            shown = ShadowDialog.getLatestDialog();
        }
        ArrayList<View> found = new ArrayList<>();
        shown.getWindow().getDecorView().findViewsWithText(found, "1/1", View.FIND_VIEWS_WITH_TEXT);
        shown.getWindow().getDecorView().findViewsWithText(found, "3/10", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.size() >= 2);
    }
}
