/*
 * Checks that the moment, review and REP link calls each open a page by starting a VIEW activity
 * with the expected URL. nextPage polls the application for started activities, because a page may
 * be started only after other work completes. The expected prefixes are built from the base URL in
 * the SDK options, so they follow the configured server. The moment test seeds one notification
 * for the signed-in player and waits for that count in the log before opening the scene.
 */
package com.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.taptap.sdk.kit.internal.TapTapKit;
import com.taptap.service.MomentRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 8, 9 and 10: moment, review and the REP link open their TapTap pages. */
@RunWith(RobolectricTestRunner.class)
public class TapTapPagesTest {
    @Before
    public void startGame() {
        GameScripts.startGame();
    }

    private static Intent nextPage() throws InterruptedException {
        // Runs up to 200 rounds of draining the main looper and sleeping 20 ms, which is about 4
        // s, before failing.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) return started;
            Thread.sleep(20);
        }
        throw new AssertionError("no page opened");
    }

    private static String baseUrl() {
        return TapTapKit.getSdkOptions().getBaseUrl();
    }

    @Test
    public void momentFetchesNotificationsAndOpensTheScene() throws Exception {
        String openId = GameScripts.login("Moe");
        // The notification is added before the fetch, so the logged unread count is 1.
        MomentRoutes.INSTANCE.notify(openId);
        int logs = GameScripts.logMark();
        NativeBridge.fetchNotification();
        GameScripts.awaitLog(logs, "unread moment notifications: 1");

        NativeBridge.openScene();
        Intent page = nextPage();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith(baseUrl() + "moment/scene/taprl0788695001"));
    }

    @Test
    public void reviewOpensTheGamesReviewPage() throws Exception {
        NativeBridge.openReview();
        assertTrue(nextPage().getDataString().startsWith(baseUrl() + "review?client_id=game-client-id"));
    }

    @Test
    public void aRepLinkOpensInTheBrowserWithoutTapTap() throws Exception {
        int logs = GameScripts.logMark();
        NativeBridge.openRepUrl("https://www.taptap.cn/app/1");
        assertEquals("https://www.taptap.cn/app/1", nextPage().getDataString());
        GameScripts.awaitLog(logs, "打开成功");
    }
}
