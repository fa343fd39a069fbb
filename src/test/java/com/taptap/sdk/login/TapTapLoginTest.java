/*
 * Robolectric tests of the sign-in dialog that TapTapLogin shows. setUp starts the SDK with a
 * client id and token for a plain activity, and showSignIn asks for two scopes and returns the
 * AlertDialog that appears once the main looper is idle. The shared callback appends whatever it
 * receives to results, an account, an exception or the string cancel, so each test checks both the
 * number and the kind of outcomes.
 */
package com.taptap.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.taptap.sdk.initializer.api.TapSdkLauncher;
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.api.LoginService;
import com.taptap.sdk.servicemanager.ServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TapTapLoginTest {
    private Activity activity;
    /**
     * Collects callback outcomes in arrival order; a test that expects one outcome checks that the
     * size is 1.
     */
    private final List<Object> results = new ArrayList<>();

    private final TapTapCallback<TapTapAccount> callback = new TapTapCallback<TapTapAccount>() {
        @Override
        public void onSuccess(TapTapAccount account) {
            results.add(account);
        }

        @Override
        public void onFail(TapTapException exception) {
            results.add(exception);
        }

        @Override
        public void onCancel() {
            results.add("cancel");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK is started for this activity before any sign-in call is made.
        TapSdkLauncher.start(activity, new TapTapSdkOptions("login-game", "token"));
    }

    private AlertDialog showSignIn() {
        TapTapLogin.loginWithScopes(activity, new String[]{"public_profile", "user_friends"}, callback);
        // The dialog appears through posted work, so the looper is drained before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void signInKeepsTheAccountForTheOtherModules() {
        AlertDialog dialog = showSignIn();
        ((EditText) shadowOf(dialog).getView()).setText("Ada");
        // The dialog's view is cast to EditText and filled with a name before the positive button
        // confirms it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A confirmed sign-in yields exactly one outcome, the account, with no exception or
        // cancel.
        assertEquals(1, results.size());
        PrivateTapSdkAccount account = (PrivateTapSdkAccount) results.get(0);
        assertFalse(account.getOpenId().isEmpty());
        // The account's token keeps the scopes asked for in showSignIn, so user_friends is among
        // them.
        assertTrue(account.getSdkToken().getScopes().contains("user_friends"));
        assertEquals(account, TapTapLogin.getCurrentTapAccount());
        // The same account is reachable through the LoginService registered with ServiceManager,
        // not only through TapTapLogin.
        LoginService service = ServiceManager.getService(LoginService.class);
        assertNotNull(service);
        assertEquals(account, service.getCurrentTapAccount());
    }

    @Test
    public void cancelCallsOnCancel() {
        AlertDialog dialog = showSignIn();
        // The negative button cancels: results holds only the cancel marker, with no account or
        // exception.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("cancel"), results);
    }
}
