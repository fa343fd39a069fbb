/*
 * Checks the consent dialog that FirstActivity shows on launch. The exit button finishes the
 * activity without storing anything or starting the game. The agree button stores "1" under
 * "privacy" in the activity's preferences file and starts AppActivity. Consent lives in shared
 * preferences across activity instances, so each test also checks what a later launch does.
 */
package com.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cocos.game.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each launch is a fresh Robolectric-built FirstActivity, and its dialog is found through
 * ShadowDialog's latest shown dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    /**
     * Reads the same file that FirstActivity writes, so the assertions see what the button stored.
     */
    private static SharedPreferences prefs(FirstActivity activity) {
        return activity.getSharedPreferences(FirstActivity.FILE_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void exitStoresNothingAndTheNextLaunchAsksAgain() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_exit).performClick();
        assertTrue(first.isFinishing());
        assertFalse(prefs(first).contains("privacy"));
        assertNull(org.robolectric.Shadows.shadowOf(first).getNextStartedActivity());

        Robolectric.buildActivity(FirstActivity.class).setup();
        // Nothing was stored, so the second launch shows the dialog again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void agreeStoresConsentOpensTheGameAndALaterLaunchGoesStraightOn() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        assertEquals("1", prefs(first).getString("privacy", null));
        Intent next = org.robolectric.Shadows.shadowOf(first).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());

        // The reset means a null latest dialog proves this launch showed none, instead of seeing
        // the earlier dialog.
        ShadowDialog.reset();
        FirstActivity later = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(AppActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }
}
