package com.plugin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cocos.game.AppActivity;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.taptap.sdk.login.TapTapLogin;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The game's side in tests: the scripts the plugin hands back, and taps on the stand-ins' screens. */
final class GameScripts {
    private GameScripts() {
    }

    /** Where the next script will be, in CocosJavascriptJavaBridge.evaluated(). */
    static int mark() {
        return CocosJavascriptJavaBridge.evaluated().size();
    }

    /** Runs the app's main thread (its clock too) until a script from index `from` on holds `text`. */
    static String await(int from, String text) {
        for (int i = 0; i < 100; i++) {
            List<String> scripts = CocosJavascriptJavaBridge.evaluated();
            for (String s : scripts.subList(Math.min(from, scripts.size()), scripts.size())) {
                if (s.contains(text)) return s;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("no script with " + text + " after " + CocosJavascriptJavaBridge.evaluated().subList(from, mark()));
        return null;
    }

    static int logMark() {
        return ShadowLog.getLogs().size();
    }

    /** Runs the app until a log line from index `from` on holds `text` (some jobs only log their outcome). */
    static void awaitLog(int from, String text) {
        for (int i = 0; i < 100; i++) {
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            if (logs.subList(from, logs.size()).stream().anyMatch(l -> l.msg.contains(text))) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("no log line with " + text);
    }

    /** The scripts from index `from` on, once the game thread has run what was queued so far. */
    static List<String> since(int from) {
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        com.cocos.lib.CocosHelper.runOnGameThread(done::countDown);
        try {
            done.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        List<String> scripts = CocosJavascriptJavaBridge.evaluated();
        return new ArrayList<>(scripts.subList(from, scripts.size()));
    }

    /** The game activity, started as after the player's consent. */
    static AppActivity startGame() {
        RuntimeEnvironment.getApplication().getSharedPreferences("privacy_sp", Context.MODE_PRIVATE)
                .edit().putString("privacy", "1").commit();
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Answers the sign-in screen: signs in as name, or cancels when name is null. */
    static void answerSignIn(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (name != null) ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(name != null ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the age check. */
    static void answerAdult(boolean adult) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(adult ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    /** Signs an adult player in through NativeBridge.login; returns the open id the game got. */
    static String login(String name) throws Exception {
        int from = mark();
        NativeBridge.login();
        answerSignIn(name);
        answerAdult(true);
        String openId = TapTapLogin.getCurrentTapAccount().getOpenId();
        await(from, "onLoginCb(\"" + openId + "\")");
        return openId;
    }

    /** The string arguments of a script, e.g. f("a","b") gives [a, b]. */
    static List<String> args(String script) {
        try {
            JSONArray array = new JSONArray("[" + script.substring(script.lastIndexOf('(') + 1, script.lastIndexOf(')')) + "]");
            List<String> args = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) args.add(array.getString(i));
            return args;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    static void tap(Dialog dialog, String text) {
        ArrayList<View> views = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        if (views.isEmpty()) fail("no " + text + " on the screen");
        views.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
