/*
 * Drives the game's login through NativeBridge and checks the script line sent back for each
 * outcome. An adult gets the account's open id, a cancelled sign-in gets "-1", and a minor gets an
 * empty id plus a dialog that can't be dismissed. Each test starts a new game in @Before and marks
 * the script log before calling login. It then answers the sign-in prompt and, where one follows,
 * the age prompt, in that order.
 */
package com.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.taptap.sdk.login.TapTapLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: the game's login, through sign-in and the age check. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void startGame() {
        GameScripts.startGame();
    }

    @Test
    public void anAdultSignedInGetsTheOpenId() throws Exception {
        int from = GameScripts.mark();
        NativeBridge.login();
        GameScripts.answerSignIn("Ann");
        GameScripts.answerAdult(true);
        // The expected id is read from the current account after both answers, so the assertion
        // follows whatever id the sign-in produced.
        GameScripts.await(from, "window.SdkUtil.onLoginCb(\"" + TapTapLogin.getCurrentTapAccount().getOpenId() + "\")");
    }

    @Test
    public void aCancelledSignInGivesMinusOne() throws Exception {
        int from = GameScripts.mark();
        NativeBridge.login();
        // A null answer cancels the sign-in, so no age prompt follows.
        GameScripts.answerSignIn(null);
        GameScripts.await(from, "window.SdkUtil.onLoginCb(\"-1\")");
    }

    @Test
    public void aMinorGetsAnEmptyIdAndTheDialogThatEndsTheGame() throws Exception {
        int from = GameScripts.mark();
        NativeBridge.login();
        GameScripts.answerSignIn("Kid");
        GameScripts.answerAdult(false);
        GameScripts.await(from, "window.SdkUtil.onLoginCb(\"\")");
        // The dialog is shown after the callback is sent, so the main looper is drained before the
        // test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof androidx.appcompat.app.AlertDialog);
        assertTrue(exit.isShowing());
        assertEquals("防沉迷提示", ((TextView) exit.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Pressing back must leave the dialog showing, which keeps the player from returning to
        // the game.
        exit.onBackPressed();
        assertTrue(exit.isShowing());
    }
}
