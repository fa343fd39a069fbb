/*
 * Tests splash ads. show loads one for a slot, records its callbacks into events, sets the splash
 * view as the activity's content and waits for onAdShow. It then returns the view for taps and
 * checks. The tests cover the countdown running out, a skip through the close button and a tap
 * opening the landing page activity. They also cover a shake interaction fed through registered
 * accelerometer and gyroscope sensors. Each is checked against the event order and the tracking
 * request the server receives.
 */
package com.norvabex.sspsdk;

import static com.norvabex.sspsdk.AdTestSupport.await;
import static com.norvabex.sspsdk.AdTestSupport.awaitRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.norvabex.sspsdk.component.webview.DetailPageData;
import com.norvabex.sspsdk.internal.SplashAdView;
import com.norvabex.sspsdk.ssp.activity.QyDetailPageActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    /**
     * Callbacks in order. Copy-on-write, since they may arrive from other threads while the test
     * reads.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity activity;

    /** Loads a splash ad for the slot and puts it on screen. */
    private SplashAdView show(String slotId) throws Exception {
        activity = AdTestSupport.start();
        AtomicReference<IQySplash> loaded = new AtomicReference<>();
        QySdk.createAdNative(activity).loadSplashAd(AdTestSupport.slot(slotId, 2), new IQYNative.SplashAdListener() {
            @Override
            public void onSplashAdLoad(IQySplash ad) {
                loaded.set(ad);
            }

            @Override
            public void onError(int code, String message) {
                events.add("error " + code);
            }
        });
        // Also stops on a load error. Then loaded is null and the next line throws
        // NullPointerException.
        await(() -> loaded.get() != null || !events.isEmpty());
        loaded.get().setSplashInteractionListener(new IQySplash.IAdInteractionListener() {
            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onAdClick() {
                events.add("click");
            }

            @Override
            public void onAdSkip() {
                events.add("skip");
            }

            @Override
            public void onAdTimeOver() {
                events.add("time over");
            }
        });
        // onAdShow is awaited only after the view is placed on screen, so the wait follows
        // setContentView.
        activity.setContentView(loaded.get().getSplashView());
        await(() -> events.contains("show"));
        return (SplashAdView) loaded.get().getSplashView();
    }

    @Test
    public void aSplashAdShowsCountsDownItsFiveSecondsAndEnds() throws Exception {
        SplashAdView view = show("splash-show");
        awaitRequest("/track?e=impression&id=splash-show-1&imp=");
        // After 2 s of the 5 s countdown the close button reads 3. Another 3 s reaches 5 s and
        // time over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("3 关闭", view.closeButton.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(List.of("show", "time over"), events);
    }

    @Test
    public void itsCloseButtonSkipsIt() throws Exception {
        SplashAdView view = show("splash-skip");
        // Skipping reports skip rather than time over, and sends a close tracking call.
        AdTestSupport.tap(view.closeButton);
        assertEquals(List.of("show", "skip"), events);
        awaitRequest("/track?e=close&id=splash-skip-1");
    }

    @Test
    public void aTapOnTheAdOpensItsLandingPage() throws Exception {
        SplashAdView view = show("splash-click");
        AdTestSupport.tap(view);
        assertEquals(List.of("show", "click"), events);
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(QyDetailPageActivityNew.class.getName(), intent.getComponent().getClassName());
        // The landing page is passed as a serialized DetailPageData under the dataBean extra, and
        // its url ends with the slot's landing path.
        assertTrue(((DetailPageData) intent.getSerializableExtra("dataBean")).url.endsWith("/landing/splash-click"));
        awaitRequest("/track?e=click&id=splash-click-1");
    }

    @Test
    public void aShakeSplashTakesThreeSwingsOfThePhoneAsAClick() throws Exception {
        // Both sensors are registered before show, so the shake splash finds them when it starts
        // listening.
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        sensors.addSensor(accelerometer);
        sensors.addSensor(gyroscope);
        // The JSON after the slot id sets interactType 1 for this splash.
        show("splash-shake{\"interactType\":1}");
        // Three swings. Each round sends a still and a turned gyroscope reading, then an
        // accelerometer reading whose x alternates 20, -20, 20, with timestamps 100 ms apart (i
        // times 100,000,000 ns).
        for (int i = 1; i <= 3; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[]{0, 0, 0}).setTimestamp(i).build(), gyroscope);
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[]{1, 0, 0}).setTimestamp(i).build(), gyroscope);
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{i % 2 == 0 ? -20 : 20, 0, 9.8f})
                    .setTimestamp(i * 100_000_000L).build(), accelerometer);
        }
        // The three swings count as a single click, and nothing else fires.
        assertEquals(List.of("show", "click"), events);
        awaitRequest("/track?e=click&id=splash-shake-1");
    }
}
