package com.norvabex.sspsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.norvabex.sspserver.AdServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Starts the SDK on the ad server stand-in, in an activity; waits for outcomes. */
final class AdTestSupport {
    static Activity start() throws Exception {
        AdServer.start();
        QySdk.init(RuntimeEnvironment.getApplication(), null);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static QyAdSlot slot(String codeId, int adType) {
        return new QyAdSlot.Builder().codeId(codeId).adType(adType).build();
    }

    /** Runs the main thread's tasks until the condition holds (20 s at most). */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits until the ad server got a request starting with the prefix. */
    static void awaitRequest(String prefix) throws InterruptedException {
        await(() -> !AdServer.requests(prefix).isEmpty());
    }

    static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
