/*
 * Checks two rules the SDK manager keeps, driving it through NativeBridge. Registering the
 * achievement callback twice still produces one result log line per increment, until it is
 * unregistered. A score string that isn't JSON pairs logs a failure instead of submitting.
 */
package com.plugin;

import static org.junit.Assert.assertEquals;

import com.taptap.service.AchievementRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The rules TapTapSdkMgr rests on. */
@RunWith(RobolectricTestRunner.class)
public class TapTapSdkMgrTest {
    /**
     * Counts result lines from index from to the end of ShadowLog; the difference of two counts
     * isolates the lines between two marks.
     */
    private static long achievementResults(int from) {
        return ShadowLog.getLogs().subList(from, ShadowLog.getLogs().size()).stream()
                .filter(l -> l.msg.startsWith("成就更新成功")).count();
    }

    @Test
    public void theAchievementCallbackIsRegisteredOnceUntilUnregistered() throws Exception {
        AchievementRoutes.INSTANCE.define("rule_a", "A", 5);
        GameScripts.startGame();
        GameScripts.login("Ann");
        NativeBridge.registerAchievement();
        NativeBridge.registerAchievement();
        int logs = GameScripts.logMark();
        NativeBridge.incrementAchievement("rule_a", 1);
        GameScripts.awaitLog(logs, "成就更新成功");
        NativeBridge.unregisterAchievement();
        NativeBridge.registerAchievement();
        int again = GameScripts.logMark();
        NativeBridge.incrementAchievement("rule_a", 1);
        GameScripts.awaitLog(again, "成就更新成功");
        // logs is taken before the first increment and again before the second. So with counts of
        // 2 and 1, the difference of 1 shows a single line for the first increment, even after two
        // registrations.
        assertEquals(1, achievementResults(logs) - achievementResults(again));
        assertEquals(1, achievementResults(again));
        NativeBridge.unregisterAchievement();
    }

    @Test
    public void scoresThatAreNotJsonPairsSubmitNothing() throws Exception {
        GameScripts.startGame();
        GameScripts.login("Ann");
        int logs = GameScripts.logMark();
        // "weekly" alone is not an array of pairs such as [["weekly",120]].
        NativeBridge.submitScore("weekly");
        GameScripts.awaitLog(logs, "提交失败");
    }
}
