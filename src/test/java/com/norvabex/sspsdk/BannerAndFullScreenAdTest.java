/*
 * Robolectric tests that start the SDK against a local ad server through AdTestSupport.start and
 * load one ad type each through QySdk.createAdNative. The listeners append to the shared events
 * list, and the test pumps the main looper until callbacks or tracking requests reach the server.
 * The banner test checks render-then-click order and that a click starts QyDetailPageActivityNew.
 * The full-screen test closes the ad dialog by its close icon. The native test binds a loaded ad
 * to an AdContainerView and checks that a slot with an empty code id fails with code 12.
 */
package com.norvabex.sspsdk;

import static com.norvabex.sspsdk.AdTestSupport.await;
import static com.norvabex.sspsdk.AdTestSupport.awaitRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.norvabex.sspsdk.internal.AdContainerView;
import com.norvabex.sspsdk.internal.UnionNativeAd;
import com.norvabex.sspsdk.ssp.activity.QyDetailPageActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BannerAndFullScreenAdTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time. A
     * copy-on-write list lets callbacks add to it while the waiting loop reads it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Test
    public void aBannerRendersAndItsClickOpensTheLandingPage() throws Exception {
        Activity activity = AdTestSupport.start();
        AtomicReference<IQyBanner> loaded = new AtomicReference<>();
        QySdk.createAdNative(activity).loadBannerAd(AdTestSupport.slot("banner-top", 4), new IQYNative.BannerAdListener() {
            @Override
            public void onBannerAdLoad(IQyBanner ad) {
                loaded.set(ad);
            }

            @Override
            public void onError(int code, String message) {
                events.add("error " + code);
            }
        });
        // Waiting for either a load or an error ends the wait early on failure. In that case
        // loaded is still null, and the next line throws.
        await(() -> loaded.get() != null || !events.isEmpty());
        activity.setContentView(loaded.get().getBannerView());
        loaded.get().setInteractionListener(new IQyBanner.IAdInteractionListener() {
            @Override
            public void onAdClick() {
                events.add("click");
            }

            @Override
            public void onAdClose() {
                events.add("close");
            }

            @Override
            public void onRenderSuccess() {
                events.add("render");
            }
        });
        // Rendering is awaited before the impression request is expected at the server.
        await(() -> events.contains("render"));
        awaitRequest("/track?e=impression&id=banner-top-1");
        loaded.get().getBannerView().performClick();
        // Exact order is checked: one render, then one click, with no close.
        assertEquals(List.of("render", "click"), events);
        // The click must have started the landing page activity as the next started intent.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(QyDetailPageActivityNew.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void aFullScreenAdShowsAndClosesOnItsCloseIcon() throws Exception {
        Activity activity = AdTestSupport.start();
        AtomicReference<IQyFullScreenAd> loaded = new AtomicReference<>();
        QySdk.createAdNative(activity).loadFullScreenAd(AdTestSupport.slot("fullscreen-a", 3), new IQYNative.FullScreenAdListener() {
            @Override
            public void onFullScreenAdLoad(IQyFullScreenAd ad) {
                loaded.set(ad);
            }

            @Override
            public void onError(int code, String message) {
                events.add("error " + code);
            }
        });
        await(() -> loaded.get() != null || !events.isEmpty());
        loaded.get().setInteractionListener(new IQyFullScreenAd.AdInteractionListener() {
            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onVideoComplete() {
                events.add("complete");
            }

            @Override
            public void onAdClick() {
                events.add("click");
            }

            @Override
            public void onAdClose() {
                events.add("close");
            }

            @Override
            public void onError(int code, String message) {
                events.add("error");
            }
        });
        loaded.get().showFullScreenAd(activity);
        // showFullScreenAd shows a dialog, which ShadowDialog hands back here as the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        awaitRequest("/track?e=impression&id=fullscreen-a-1");
        dialog.findViewById(R.id.qy_full_screen_ad_close_icon).performClick();
        // Only show and close may appear; complete, click or error here would fail the test.
        assertEquals(List.of("show", "close"), events);
        assertFalse(dialog.isShowing());
        // Closing must also report a close tracking request for the same ad.
        awaitRequest("/track?e=close&id=fullscreen-a-1");
    }

    @Test
    public void aNativeAdOnTheAppsViewReportsItsShowAndClickAndAnEmptySlotFails() throws Exception {
        Activity activity = AdTestSupport.start();
        List<Object> loaded = new CopyOnWriteArrayList<>();
        IQYNative.NativeAdListener listener = new IQYNative.NativeAdListener() {
            @Override
            public void onNativeAdLoad(List ads) {
                loaded.addAll(ads);
            }

            @Override
            public void onError(int code, String message) {
                events.add("error " + code);
            }
        };
        IQYNative loader = QySdk.createAdNative(activity);
        loader.loadNativeAd(AdTestSupport.slot("native-feed", 5), listener);
        // An empty code id must fail. Both loads share one listener, so both outcomes land in the
        // same lists.
        loader.loadNativeAd(AdTestSupport.slot("", 5), listener);
        // Waits until both requests have an outcome: an ad for the feed slot, and an error for the
        // empty one.
        await(() -> !loaded.isEmpty() && !events.isEmpty());
        // Exactly one error, code 12, so the feed slot itself did not fail.
        assertEquals(List.of("error 12"), events);
        AdContainerView view = new AdContainerView(activity);
        ((UnionNativeAd) loaded.get(0)).bindView(view);
        activity.setContentView(view);
        awaitRequest("/track?e=impression&id=native-feed-1");
        // A click on the bound container must reach the server as a click tracking request.
        view.performClick();
        awaitRequest("/track?e=click&id=native-feed-1");
    }
}
