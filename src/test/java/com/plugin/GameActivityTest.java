/*
 * Checks what starting AppActivity sets up, and how NativeBridge answers the game about login and
 * the network. Starting the activity puts it in NativeBridge.mMainActivity, initializes the TapTap
 * SDK, sets isInit and sends a netOffLine script. A login check made while isInit is false is held
 * back. It is answered, along with the gift and invite codes from the launch intent, once a game
 * activity starts and the age check is answered. Network changes go from a ConnectivityManager
 * callback, registered during start, to netOffLine scripts.
 */
package com.plugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.cocos.game.AppActivity;
import com.taptap.sdk.initializer.api.check.TapSdkChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;

/** Jobs 2, 4 and 13: the game activity's start, the login check, the network state. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    @Test
    public void theGameActivityStartsTheSdkAndJoinsThePluginLayer() {
        // The mark comes before the start, so the netOffLine script sent during startup is
        // counted.
        int from = GameScripts.mark();
        AppActivity game = GameScripts.startGame();
        assertSame(game, NativeBridge.mMainActivity);
        assertTrue(TapSdkChecker.checkInitialize());
        assertTrue(NativeBridge.isInit);
        GameScripts.await(from, "window.SdkUtil.netOffLine(");
    }

    @Test
    public void aLoginCheckBeforeTheSdkIsReadyIsAnsweredWithTheLaunchCodesOnceItIs() throws Exception {
        GameScripts.startGame();
        String openId = GameScripts.login("Ann");

        // The next start of the app: the game asks before the SDK is ready.
        NativeBridge.isInit = false;
        int from = GameScripts.mark();
        NativeBridge.checkTapIsLogin();
        // While the SDK counts as not ready, the check gives no device-id reply.
        assertFalse(GameScripts.since(from).stream().anyMatch(s -> s.contains("onDeviceIdCb")));
        Intent launch = new Intent().putExtra("code", "GIFT-1").putExtra("inviteId", "INV-9");
        // FirstActivity finds the consent that startGame stored and goes straight on, so the
        // intent it starts, with both extras, launches the game activity.
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class, launch).setup().get();
        Robolectric.buildActivity(AppActivity.class, shadowOf(first).getNextStartedActivity()).setup();
        GameScripts.answerAdult(true);
        // The held check replies only after the new activity has started and the age check has
        // been answered, and the two launch codes reach the game as well.
        GameScripts.await(from, "window.SdkUtil.onDeviceIdCb(\"" + openId + "\")");
        GameScripts.await(from, "window.SdkUtil.getGiftCode(\"GIFT-1\")");
        GameScripts.await(from, "window.SdkUtil.getInviteCode(\"INV-9\")");

        // Once it is ready, a check is answered straight away.
        from = GameScripts.mark();
        NativeBridge.checkTapIsLogin();
        // With isInit set again by the new start, a check goes to the age check at once instead of
        // waiting.
        GameScripts.answerAdult(true);
        GameScripts.await(from, "window.SdkUtil.onDeviceIdCb(\"" + openId + "\")");
    }

    @Test
    public void everyNetworkChangeReachesTheGame() throws Exception {
        // A new process: NetworkHelper registers with this app's ConnectivityManager.
        Field registered = NetworkHelper.class.getDeclaredField("callbackRegistered");
        registered.setAccessible(true);
        // Clearing the static callbackRegistered flag makes the coming start register afresh, so
        // the callback taken below belongs to this test's ConnectivityManager.
        registered.setBoolean(null, false);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is taken before the start, so the same Network object is fed to the
        // callback.
        Network network = cm.getActiveNetwork();
        GameScripts.startGame();
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();

        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(network, caps);
        int from = GameScripts.mark();
        callback.onCapabilitiesChanged(network, caps);
        // Wifi capabilities with the internet and validated flags are reported as
        // netOffLine(true).
        GameScripts.await(from, "netOffLine(true)");

        shadowOf(cm).setActiveNetworkInfo(null);
        from = GameScripts.mark();
        callback.onLost(network);
        // With no active network info left, losing the network is reported as netOffLine(false).
        GameScripts.await(from, "netOffLine(false)");
    }
}
