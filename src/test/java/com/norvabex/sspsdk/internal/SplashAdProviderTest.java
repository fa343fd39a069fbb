/*
 * Checks the splash ad requests SplashAdProvider sends to a local AdServer. It covers the query it
 * builds, its flag for a splash within the last minute, and the creatives list it adds once a slot
 * was pre-requested. It also covers the stored ads it falls back to when the server is
 * unreachable. load wraps the asynchronous callback in a future that yields the ad count or the
 * negated error code.
 */
package com.norvabex.sspsdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashAdProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String server;

    @Before
    public void setUp() throws Exception {
        AppContext.context = app;
        // Clears the storage singleton and the last splash time, so each test starts as a first
        // splash with nothing stored.
        LocalStorage.instance = null;
        AppState.getInstance(app).lastSplashTime = 0;
        server = AdServer.start();
    }

    @After
    public void tearDown() {
        // Restores the server property, which a test may have pointed at a dead port.
        System.setProperty("norvabex.ssp.server", server);
    }

    private static QyAdSlot slot(String codeId, boolean preRequest) {
        return new QyAdSlot.Builder().codeId(codeId).adType(2).supportPreRequest(preRequest).build();
    }

    /** Requests n splash ads; the ads delivered, or the error code as a negative number. */
    private static int load(QyAdSlot slot, int n) throws Exception {
        final CompletableFuture<Integer> outcome = new CompletableFuture<>();
        new SplashAdProvider().requestAd(slot, n, new AdResultListener() {
            @Override
            public void onResult(AdCallback2 adCallback) {
                outcome.complete(adCallback.group.ads.size());
            }

            @Override
            public void onError(AdCallback2 adCallback, int retCode, String errMsg) {
                outcome.complete(-retCode);
            }
        });
        // Waits at most 20 s. A callback that never comes fails the test with a TimeoutException.
        return outcome.get(20, TimeUnit.SECONDS);
    }

    private static String lastAdRequest() {
        List<String> requests = AdServer.requests("/ad");
        return requests.get(requests.size() - 1);
    }

    @Test
    public void aSplashLoadAsksForTheSlotsAdsAsTheFirstSplashOfTheMinute() throws Exception {
        assertEquals(2, load(slot("splash-a", false), 2));
        // With lastSplashTime at 0, the query ends in asm=1.
        assertEquals("/ad?st=3&cid=splash-a&md=splash&n=2&gdpr=0&ps=1380&rm=1&asm=1", lastAdRequest());
    }

    @Test
    public void aSplashWithinAMinuteOfTheLastOneSaysSo() throws Exception {
        // 30 s ago falls within the minute, so asm becomes 0.
        AppState.getInstance(app).lastSplashTime = System.currentTimeMillis() - 30000;
        load(slot("splash-b", false), 1);
        assertTrue(lastAdRequest(), lastAdRequest().endsWith("&rm=1&asm=0"));
    }

    /** Pre-requests the slot's creatives and waits until they are stored. */
    private void preRequest(QyAdSlot slot) throws Exception {
        SplashAdProvider.requestSplashAd(slot, 1);
        long end = System.currentTimeMillis() + 20000;
        // The pre-request reports nothing back, so its result is seen by polling the shared
        // preferences for a non-empty csabr value, for up to 20 s.
        while (app.getSharedPreferences("iad_spa", 0).getString("csabr", "").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    @Test
    public void aPreRequestedSlotNamesTheCreativesItHoldsForToday() throws Exception {
        QyAdSlot slot = slot("splash-c", true);
        preRequest(slot);
        // The pre-request itself goes out with rm=0 and without the parameters a normal load adds.
        assertTrue(AdServer.requests("/ad").contains("/ad?st=3&cid=splash-c&md=splash&n=1&gdpr=0&rm=0"));
        load(slot, 1);
        // The next load names the creatives the pre-request stored in its encoded boi parameter.
        String boi = AdUtils.encode("ori:osplash-c-1,cra:csplash-c-1,crn:spla;");
        assertTrue(lastAdRequest(), lastAdRequest().endsWith("&rm=1&boi=" + boi + "&asm=1"));
    }

    @Test
    public void withoutTheServerAPreRequestedSlotGetsTheStoredAds() throws Exception {
        QyAdSlot slot = slot("splash-d", true);
        preRequest(slot);
        // Nothing listens on port 1 of localhost, so requests fail. The pre-requested slot still
        // yields its 1 stored ad, while an unseen slot gives error 1.
        System.setProperty("norvabex.ssp.server", "http://127.0.0.1:1");
        assertEquals(1, load(slot, 1));
        assertEquals(-1, load(slot("splash-e", false), 1));
    }
}
