/*
 * Calls ClickActionHandler.handleClickAction directly with a ClickBean for each kind of touch,
 * checking the returned code and the Intent or download it caused. The ad comes from setUp and
 * carries an apk URL, a landing page and a deeplink. Each test reaches one of these through the
 * kind of touch, the click state or whether the package is installed. setUp resets the shared
 * AppContext and the DownloadManager singleton and points the URLs at a fresh AdServer.
 */
package com.norvabex.sspsdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.webview.DetailPageData;
import com.norvabex.sspsdk.ssp.activity.QyDetailPageActivityNew;
import com.norvabex.sspserver.AdServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClickActionHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AdData ad;

    @Before
    public void setUp() throws Exception {
        // Static state shared across tests. The context is set, and the singleton is cleared so no
        // download state from an earlier test carries over.
        AppContext.context = app;
        DownloadManager.instance = null;
        String server = AdServer.start();
        ad = new AdData();
        ad.deliverType = 3;
        ad.adId = "download-1";
        ad.clickUrl = server + "/apk/com.example.game";
        ad.creative = new JSONObject().put("apkName", "com.example.game").put("detailPage", server + "/landing/download")
                .put("deeplink", "example://game/1");
    }

    /**
     * Builds a ClickBean for a touch of the given event type, with its click state set to
     * downloadState.
     */
    private static ClickBean touch(EventType type, int downloadState) {
        AdEventData data = new AdEventData();
        data.eventType = type;
        ClickBean clickBean = new ClickBean(data);
        clickBean.setClickState(downloadState);
        return clickBean;
    }

    /** The app's download runs or has run (1 downloading, 5 downloaded). */
    private static void assertDownloadStarted() {
        int state = DownloadManager.getInstance().getState("com.example.game").state;
        // Either state passes, because the download from the local server may already have
        // finished by the time of this check.
        assertTrue(String.valueOf(state), state == 1 || state == 5);
    }

    @Test
    public void aTouchOnTheGraphicOfADownloadAdOpensItsLandingPageFirst() {
        // A graphic touch with click state 0 returns 1 and opens the landing page instead of
        // downloading.
        assertEquals(1, ClickActionHandler.handleClickAction(app, ad, touch(EventType.GRAPHIC, 0)));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(QyDetailPageActivityNew.class.getName(), intent.getComponent().getClassName());
        assertEquals(ad.getCreative().optString("detailPage"), ((DetailPageData) intent.getSerializableExtra("dataBean")).url);
    }

    @Test
    public void theDownloadButtonOfAStartedDownloadGoesOnWithTheDownload() {
        // A button touch with click state 2 returns 2 and leads to the download.
        assertEquals(2, ClickActionHandler.handleClickAction(app, ad, touch(EventType.BUTTON, 2)));
        assertDownloadStarted();
    }

    @Test
    public void theConfirmationsDownloadButtonStartsTheDownload() {
        // The overlay is built around a bare View. Its download button starts the download without
        // going through handleClickAction.
        ClickOverlay overlay = new ClickOverlay(new View(app), ad);
        overlay.contentView.findViewById(R.id.qy_download_confirm_app_btn_download).performClick();
        assertDownloadStarted();
    }

    @Test
    public void anInstalledAppIsOpenedThroughItsDeeplink() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.game";
        shadowOf(app.getPackageManager()).installPackage(installed);
        // With the package installed, a button touch returns 8 and opens the deeplink aimed at
        // that package instead of downloading.
        assertEquals(8, ClickActionHandler.handleClickAction(app, ad, touch(EventType.BUTTON, 0)));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("example://game/1", intent.getDataString());
        assertEquals("com.example.game", intent.getPackage());
    }

    @Test
    public void aMiniProgramClickAsksWeChatForTheProgramOfItsClickUrl() throws Exception {
        // With deliverType 5 and a wxAppId, the click URL is read as nested biz_params holding the
        // program's name, url-encoded path and type.
        ad.deliverType = 5;
        ad.wxAppId = "wx123";
        ad.clickUrl = new JSONObject().put("biz_params", new JSONObject().put("biz_params",
                "miniAppName=gh_1&miniAppPath=pages%2Fad&miniProgramType=0")).toString();
        assertEquals(16, ClickActionHandler.handleClickAction(app, ad, touch(EventType.CLICK, 0)));
        // A click URL without biz_params returns -1.
        ad.clickUrl = "{}";
        assertEquals(-1, ClickActionHandler.handleClickAction(app, ad, touch(EventType.CLICK, 0)));
    }

    @Test
    public void ignoredAndBlockedTouchesDoNothing() {
        // Both return 0 and start no activity.
        assertEquals(0, ClickActionHandler.handleClickAction(app, ad, touch(EventType.IGNORED, 0)));
        assertEquals(0, ClickActionHandler.handleClickAction(app, ad, touch(EventType.BLOCKED, 0)));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
