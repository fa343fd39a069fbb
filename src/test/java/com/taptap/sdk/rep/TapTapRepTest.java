package com.taptap.sdk.rep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.taptap.sdk.initializer.api.TapSdkLauncher;
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions;
import com.taptap.sdk.rep.internal.TapRepResultCallback;
import com.taptap.service.TapService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TapTapRepTest {
    private static final String PAGE = "https://www.example.com/event?id=7";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens PAGE as the game clientId, on a service that knows only "rep-game"; the outcome's code (0 on success). */
    private int open(String clientId) throws Exception {
        String baseUrl = TapService.start("rep-game");
        TapSdkLauncher.start(app, new TapTapSdkOptions(clientId, "token", com.taptap.sdk.initializer.api.model.RegionType.CN, baseUrl));
        CompletableFuture<Integer> outcome = new CompletableFuture<>();
        TapTapRep.open(PAGE, new TapRepResultCallback() {
            @Override
            public void onRepSuccess() {
                outcome.complete(0);
            }

            @Override
            public void onRepFail(int errorCode, String errorMessage) {
                outcome.complete(errorCode);
            }
        });
        return outcome.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void opensTheServicesLinkInTheBrowser() throws Exception {
        assertEquals(0, open("rep-game"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(PAGE, intent.getDataString());
    }

    @Test
    public void opensTheServicesAppLinkWithTheChannelWhenTapTapIsInstalled() throws Exception {
        PackageInfo tapTap = new PackageInfo();
        tapTap.packageName = "com.taptap";
        shadowOf(app.getPackageManager()).installPackage(tapTap);

        assertEquals(0, open("rep-game"));
        String uri = shadowOf(app).getNextStartedActivity().getDataString();
        assertTrue(uri, uri.startsWith("taptap://taptap.cn/rep?client_id=rep-game&open_url=https%3A%2F%2Fwww.example.com"));
        assertTrue(uri, uri.contains("&ch_src=rep_rep-game-"));
    }

    @Test
    public void aClientTheServiceDoesNotKnowFailsWithTheClientIdCode() throws Exception {
        assertEquals(100003, open("unknown-game"));
    }
}
