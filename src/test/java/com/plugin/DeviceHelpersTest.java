/*
 * Checks three NativeBridge device helpers against Robolectric's package manager, activity and
 * clipboard shadows. Before each test the game activity starts and activity checking is switched
 * on. Starting an intent that no registered activity resolves then throws
 * ActivityNotFoundException instead of passing silently. So the tests register a matching activity
 * and intent filter before any call that should open something.
 */
package com.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cocos.game.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 11: the sign-in event page, the QQ group and the clipboard. */
@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {
    private AppActivity game;

    @Before
    public void startGame() {
        game = GameScripts.startGame();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @Test
    public void openSignOpensTheEventPage() {
        // A browser activity that handles https VIEW intents lets the event-page intent resolve.
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(browser, web);
        NativeBridge.openSign();
        assertTrue(shadowOf(game).getNextStartedActivity().getDataString()
                .startsWith("https://www.taptap.cn/events/game-sign/fmphcqdq"));
    }

    @Test
    public void joinQQGroupOpensQQOrTellsTheGameItCannot() {
        int from = GameScripts.mark();
        NativeBridge.joinQQGroup("12345");
        // With no QQ activity registered, the helper answers the game with this script and opens
        // nothing.
        GameScripts.await(from, "window.SdkUtil.joinQQGropFair()");

        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(qq);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mqqopensdkapi");
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(qq, filter);
        NativeBridge.joinQQGroup("12345");
        // Once an activity for the mqqopensdkapi scheme exists, the intent the helper starts
        // carries the group number URL-encoded at the end of its data.
        assertTrue(shadowOf(game).getNextStartedActivity().getDataString().endsWith("k%3D12345"));
    }

    @Test
    public void copyToClipboardCopiesTheText() {
        NativeBridge.copyToClipboard("invite code 42");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is read back as the first item of the primary clip.
        assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
