/*
 * Loads the SDK's ads from the ad server and hands them to the app's listeners on the main
 * thread: splash ads through the splash provider, rewarded videos, full-screen ads, and banners
 * and native ads through the union SDK.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.os.SystemClock;

import com.norvabex.sspsdk.IQYNative;
import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.unionsdk.QiClient;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class NativeLoader implements IQYNative {
    public final Context context;

    public NativeLoader(Context context) {
        this.context = context;
        // Sets the shared application context only if unset; static helpers such as
        // IntentLauncher.getPackageInfo and ResourceCache read it.
        if (AppContext.context == null) {
            AppContext.context = context.getApplicationContext();
        }
    }

    /** Requests one ad for the slot; the listener hears the first ad or the error. */
    public static void request(QyAdSlot slot, final AdLoadRequest.Listener listener) {
        // One request per call: the mode comes from the slot's type key, while strategy 1 and
        // payload "rm=1" are fixed.
        AdRequestParams params = new AdRequestParams();
        params.slot = slot;
        params.requestMode = AdUtils.toRequestMode(slot.getTypeKey());
        params.strategy = 1;
        params.payload = "rm=1";
        params.listener = new AdResultListener() {
            @Override
            public void onResult(AdCallback2 adCallback) {
                // Only the first ad of the returned group goes on; any further ads are dropped.
                listener.onAdLoaded(adCallback.request.params.slot, adCallback.group.ads.get(0));
            }

            @Override
            public void onError(AdCallback2 adCallback, int retCode, String errMsg) {
                listener.onError(retCode, errMsg);
            }
        };
        // The listener is called wherever AdRequest2 delivers, so the load methods below post to
        // Defaults.DEFAULT before calling the app's listeners.
        new AdRequest2(params).execute();
    }

    @Override
    public void loadSplashAd(final QyAdSlot slot, final SplashAdListener listener) {
        // Splash ads skip request and go through SplashAdProvider with mode 1; both outcomes are
        // posted to Defaults.DEFAULT.
        new SplashAdProvider().requestAd(slot, 1, new AdResultListener() {
            @Override
            public void onResult(final AdCallback2 adCallback) {
                Defaults.DEFAULT.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSplashAdLoad(new SplashAd(context, adCallback.group.ads.get(0)));
                    }
                });
            }

            @Override
            public void onError(AdCallback2 adCallback, int retCode, String errMsg) {
                // errMsg is dropped; only the code reaches the splash listener through
                // SplashErrorTask.
                Defaults.DEFAULT.execute(new SplashErrorTask(new SplashListener(listener), retCode));
            }
        });
    }

    @Override
    public void loadRewardVideoAd(QyAdSlot slot, RewardVideoAdListener listener) {
        // No thread hop here: delivering reward video results is left to
        // RewardVideoCallbackWrapper.
        final RewardVideoCallbackWrapper wrapper = new RewardVideoCallbackWrapper(listener);
        request(slot, new Loaded() {
            @Override
            public void onAdLoaded(QyAdSlot slot, AdData adData) {
                wrapper.onSuccess(new RewardVideoAd(slot, adData));
            }

            @Override
            public void onError(int code, String message) {
                wrapper.onError(code, message);
            }
        });
    }

    @Override
    public void loadFullScreenAd(QyAdSlot slot, FullScreenAdListener listener) {
        final AdCallback3 callback = new AdCallback3(listener);
        request(slot, new Loaded() {
            @Override
            public void onAdLoaded(QyAdSlot slot, AdData adData) {
                // Both outcomes reach the full-screen listener through small Runnable tasks posted
                // to Defaults.DEFAULT.
                Defaults.DEFAULT.execute(new FullScreenLoadTask(callback, new FullScreenAd(adData)));
            }

            @Override
            public void onError(int code, String message) {
                Defaults.DEFAULT.execute(new ErrorNotifier(callback, code, message));
            }
        });
    }

    @Override
    public void loadBannerAd(final QyAdSlot slot, BannerAdListener listener) {
        final BannerLoadTask task = new BannerLoadTask(listener, context, slot);
        request(slot, new Loaded() {
            @Override
            public void onAdLoaded(QyAdSlot slot, AdData adData) {
                // The server ad is only the first step: a second native load for the slot's code
                // id runs through QiClient, and NativeAdLoadListener gets the task, the server ad
                // and the wall-clock start time.
                new QiClient(context).loadNativeAd(slot.getCodeId(),
                        new NativeAdLoadListener(task, adData, System.currentTimeMillis()));
            }

            @Override
            public void onError(final int code, final String message) {
                Defaults.DEFAULT.execute(new Runnable() {
                    @Override
                    public void run() {
                        // A server error goes to the banner listener on Defaults.DEFAULT, without
                        // any QiClient load.
                        task.listener.onError(code, message);
                    }
                });
            }
        });
    }

    @Override
    public void loadNativeAd(QyAdSlot slot, NativeAdListener listener) {
        final NativeAdLoadTask task = new NativeAdLoadTask(listener);
        request(slot, new Loaded() {
            @Override
            public void onAdLoaded(QyAdSlot slot, AdData adData) {
                // Same two steps as the banner; AdLoadListener gets a fresh flag, an empty result
                // list, a counter starting at 1, its own new single-thread scheduler and the
                // elapsedRealtime start.
                new QiClient(context).loadNativeAd(slot.getCodeId(), new AdLoadListener(adData, new AtomicBoolean(),
                        new ArrayList(), new AtomicInteger(1), Executors.newSingleThreadScheduledExecutor(), task,
                        SystemClock.elapsedRealtime()));
            }

            @Override
            public void onError(int code, String message) {
                // NativeAdLoadTask.onError posts to Defaults.DEFAULT itself.
                task.onError(code, message);
            }
        });
    }

    /** A load that hands on its ad itself. */
    public abstract static class Loaded implements AdLoadRequest.Listener {
        @Override
        public void submit(AdRequestTask task) {
            // submit runs the task at once on the calling thread instead of handing it to an
            // executor.
            task.run();
        }
    }
}
