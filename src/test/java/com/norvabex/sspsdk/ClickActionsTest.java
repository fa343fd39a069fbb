/*
 * Drives full-screen ads end to end under Robolectric. Each test starts an activity through
 * AdTestSupport, loads an ad for a named slot, shows it and taps a view in the dialog it opens. It
 * then checks the Intents the app starts and the tracking requests the server receives. The
 * download test follows the app's state in DownloadManager, reads the apk back through the install
 * Intent's content Uri and replays the system's package-added broadcast. The deeplink test
 * installs its target package before the tap.
 */
package com.norvabex.sspsdk;

import static com.norvabex.sspsdk.AdTestSupport.await;
import static com.norvabex.sspsdk.AdTestSupport.awaitRequest;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.norvabex.sspsdk.internal.DownloadManager;
import com.norvabex.sspsdk.internal.DownloadState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** The click actions of full-screen ads: an app download with its install, a deeplink. */
@RunWith(RobolectricTestRunner.class)
public class ClickActionsTest {
    /**
     * Set by each test from AdTestSupport.start() before tap or install uses it.
     */
    private Activity activity;

    /** Shows the slot's full-screen ad and taps the view of the id. */
    private void tap(String slotId, int viewId) throws Exception {
        AtomicReference<IQyFullScreenAd> loaded = new AtomicReference<>();
        QySdk.createAdNative(activity).loadFullScreenAd(AdTestSupport.slot(slotId, 3), new IQYNative.FullScreenAdListener() {
            @Override
            public void onFullScreenAdLoad(IQyFullScreenAd ad) {
                loaded.set(ad);
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        // The ad arrives through a callback, so it is polled for. onError records nothing, so only
        // a loaded ad ends this wait.
        await(() -> loaded.get() != null);
        loaded.get().showFullScreenAd(activity);
        // The full-screen ad is shown as a dialog, so the view is looked up in the latest dialog
        // Robolectric recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(viewId).performClick();
    }

    /**
     * Registers the package with Robolectric's package manager so the app finds it installed.
     */
    private void install(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(app);
    }

    @Test
    public void aDownloadAdFetchesTheAppStartsItsInstallAndTracksTheInstall() throws Exception {
        activity = AdTestSupport.start();
        tap("download-app", R.id.qy_full_screen_ad_button);
        // State 5 is the downloaded state (see ClickActionHandlerTest), and it is polled for while
        // the download runs.
        await(() -> {
            DownloadState state = DownloadManager.getInstance().getState("com.example.downloadapp");
            return state != null && state.state == 5;
        });
        Intent installIntent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installIntent.getType());
        // The installer, another app, reads the apk through the app's provider.
        assertEquals("content", installIntent.getData().getScheme());
        // The file the download wrote must come back byte for byte through the provider Uri handed
        // to the installer.
        File apk = new File(DownloadManager.getInstance().getState("com.example.downloadapp").filePath);
        InputStream read = activity.getContentResolver().openInputStream(installIntent.getData());
        assertArrayEquals(Files.readAllBytes(apk.toPath()), read.readAllBytes());
        install("com.example.downloadapp");
        // Replays the broadcast the system sends after an install. The app should answer it with
        // the installed tracking call and a download state of 7.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.downloadapp")));
        awaitRequest("/track?e=installed&id=download-app-1&imp=imp");
        assertEquals(7, DownloadManager.getInstance().getState("com.example.downloadapp").state);
    }

    @Test
    public void aDeeplinkAdOpensTheInstalledApp() throws Exception {
        activity = AdTestSupport.start();
        install("com.example.deeplinkapp");
        // The package is installed before the tap, so the click resolves to the deeplink rather
        // than a download.
        tap("deeplink-app", R.id.qy_full_screen_main_creative);
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("example://deeplink-app/deeplink-app-1", intent.getDataString());
    }
}
