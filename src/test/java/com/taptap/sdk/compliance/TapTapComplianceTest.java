/*
 * Checks the compliance startup's age prompt. check builds an activity, registers a callback that
 * collects result codes, starts compliance for a union id and presses one button of the dialog
 * shown. It then returns the codes collected. The positive button is expected to give 500, and the
 * negative button 1100.
 */
package com.taptap.sdk.compliance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TapTapComplianceTest {
    private List<Integer> check(int button) {
        List<Integer> codes = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered before startup, so the code sent after the button press is collected.
        TapTapCompliance.registerComplianceCallback((code, extra) -> codes.add(code));
        TapTapCompliance.startup(activity, "union-1");
        // The first drain lets the dialog appear; the drain after the click delivers the callback
        // before the codes are returned.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return codes;
    }

    @Test
    public void anAdultPasses() {
        assertEquals(List.of(500), check(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void aMinorIsRefused() {
        assertEquals(List.of(1100), check(AlertDialog.BUTTON_NEGATIVE));
    }
}
