/*
 * Singleton that initializes the Dirichlet SDK for one Activity and runs one rewarded-video
 * request at a time, reporting a single status string to the game through AdCallback.notifyGame.
 * init starts SDK setup on the UI thread, and on success completeInitialization creates the
 * auto-ad loader and starts any request that show queued while setup was still running. Each setup
 * attempt and each request carries a serial number. Every asynchronous callback checks its serial
 * under the object lock, so callbacks from a released Activity or an earlier request are dropped.
 * finishRequest is the only exit point and notifies the game at most once per request.
 */
package com.plugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.plugin.ad.AdCallback;
import com.plugin.ad.AdSdkConfig;
import com.plugin.ad.RewardVideoProvider;
import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.group.DirichletAdManager;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.DirichletSdk;

/** 管理激励视频自动加载、展示与回调。 */
public final class DirichletAdMgr implements RewardVideoProvider {

    private static final String TAG = "DirichletAdMgr";
    /** 关闭回调先于激励验证回调到达时，等待验证结果的时长。 */
    private static final long REWARD_CALLBACK_GRACE_MS = 500L;

    private static final DirichletAdMgr INSTANCE = new DirichletAdMgr();

    /**
     * Only INITIALIZING lets SDK init callbacks proceed, READY makes adNative usable for requests,
     * and FAILED is the one state in which clearCache retries init.
     */
    private enum InitState {
        NOT_STARTED,
        INITIALIZING,
        READY,
        FAILED
    }

    /**
     * Runs the delayed close check on the main looper; release removes all of its pending posts,
     * so an old request's timeout cannot fire after the Activity is gone.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile Activity activity;
    private InitState initState = InitState.NOT_STARTED;
    /**
     * Bumped on each init attempt and by release; an init callback that captured an older value is
     * ignored.
     */
    private long initSerial;
    /**
     * Bumped on each accepted show call; together with requestPending it identifies the single
     * live request.
     */
    private long requestSerial;
    private DirichletAdNative adNative;
    /**
     * True from an accepted show until finishRequest or clearRequestLocked, and blocks further
     * show calls in between.
     */
    private boolean requestPending;
    /**
     * Set once the request has been handed to the loader, so show and completeInitialization
     * cannot both dispatch it.
     */
    private boolean requestStarted;
    /**
     * adShown decides between "4" and "3" on error; adClosed and rewardVerificationReceived record
     * which of close and verify arrived first.
     */
    private boolean adShown;
    private boolean adClosed;
    private boolean rewardVerificationReceived;
    private boolean rewardVerified;
    private String pendingSceneId = "";

    public static DirichletAdMgr GetInstance() {
        return INSTANCE;
    }

    private DirichletAdMgr() {
    }

    @Override
    public void init(Activity act) {
        // An unusable Activity leaves all state untouched, so a queued request keeps waiting.
        if (!isActivityAvailable(act)) {
            Log.e(TAG, "Dirichlet SDK 暂不初始化：Activity 不可用");
            return;
        }

        long serial;
        synchronized (this) {
            // A different Activity drops the old request without notifying the game and forces a
            // fresh setup, because adNative was created for the old Activity.
            if (activity != act) {
                clearRequestLocked();
                adNative = null;
                initState = InitState.NOT_STARTED;
            }
            activity = act;
            // A repeat call for the same Activity does nothing while setup runs or after it
            // succeeds; NOT_STARTED and FAILED fall through to a new attempt.
            if (initState == InitState.READY || initState == InitState.INITIALIZING) {
                return;
            }
            initState = InitState.INITIALIZING;
            // The serial is captured inside the lock so the posted task can later tell whether it
            // is still the current attempt.
            serial = ++initSerial;
        }

        act.runOnUiThread(() -> initOnUiThread(act, serial));
    }

    @Override
    public void show(String sceneId) {
        long serial;
        boolean activityAvailable;
        synchronized (this) {
            if (requestPending) {
                Log.w(TAG, "激励视频请求处理中，忽略重复点击");
                return;
            }
            requestPending = true;
            requestStarted = false;
            adShown = false;
            adClosed = false;
            rewardVerificationReceived = false;
            rewardVerified = false;
            // A null scene id becomes an empty string before it is passed to withExtra1.
            pendingSceneId = sceneId == null ? "" : sceneId;
            serial = ++requestSerial;

            activityAvailable = isActivityAvailable(activity);
            // During setup the request stays queued and completeInitialization starts it. If init
            // was never called or has failed, showPendingRewardVideo finds no loader and finishes
            // with "3".
            if (activityAvailable && initState == InitState.INITIALIZING) {
                Log.i(TAG, "等待 SDK 初始化后自动加载并展示激励视频");
                return;
            }
        }

        // Without a usable Activity the request ends at once with "3".
        if (!activityAvailable) {
            finishRequest(serial, "3");
            return;
        }
        showPendingRewardVideo();
    }

    @Override
    public void clearCache() {
        Activity act;
        boolean shouldRetryInit;
        synchronized (this) {
            act = activity;
            // The retry reuses the stored Activity; init itself rejects it if it is null,
            // finishing or destroyed.
            shouldRetryInit = initState == InitState.FAILED;
        }

        // 初始化曾失败时重新初始化。
        if (shouldRetryInit) {
            init(act);
        }
        Log.i(TAG, "自动广告缓存由 SDK 管理，不再手动销毁或补载广告对象");
    }

    @Override
    public synchronized void release(Activity act) {
        // Only the Activity currently held can release; a late call from a previous Activity is
        // ignored.
        if (activity != act) {
            return;
        }
        // Incrementing initSerial makes any SDK init callback still in flight stale. The pending
        // request is dropped without notifying the game, and clearing the handler cancels a
        // scheduled finishClosedRequest.
        initSerial++;
        clearRequestLocked();
        adNative = null;
        activity = null;
        initState = InitState.NOT_STARTED;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void initOnUiThread(Activity act, long serial) {
        // Another init or a release may have superseded this attempt after it was posted.
        if (!isCurrentInitialization(act, serial)) {
            return;
        }
        // Missing SDK parameters mark the attempt FAILED and end any queued request with "3".
        if (!isActivityAvailable(act) || !AdSdkConfig.isDirichletConfigured()) {
            failInitialization(act, serial, "Activity 不可用或广告 SDK 参数未配置", null);
            return;
        }

        try {
            DirichletAdConfig config = new DirichletAdConfig.Builder()
                    .withMediaId(AdSdkConfig.dirichletMediaId())
                    .withMediaName(AdSdkConfig.dirichletMediaName())
                    .withMediaKey(AdSdkConfig.dirichletMediaKey())
                    .enableDebug(false)
                    .build();
            DirichletSdk.init(act.getApplicationContext(), config, new DirichletSdk.InitListener() {
                @Override
                public void onInitSuccess() {
                    // Loader creation is posted back to the UI thread, where the SDK init itself
                    // was started.
                    act.runOnUiThread(() -> completeInitialization(act, serial));
                }

                @Override
                public void onInitFail(int code, String message) {
                    failInitialization(act, serial, code + ", " + message, null);
                }
            });
        } catch (RuntimeException e) {
            failInitialization(act, serial, "初始化异常", e);
        }
    }

    private void completeInitialization(Activity act, long serial) {
        if (!isCurrentInitialization(act, serial)) {
            return;
        }
        if (!isActivityAvailable(act)) {
            failInitialization(act, serial, "初始化结束时 Activity 已不可用", null);
            return;
        }

        try {
            // The loader is created outside the lock. The lock is taken only to publish it, and
            // the serial is rechecked there because release or another init may have run in the
            // meantime.
            DirichletAdNative createdAdNative = DirichletAdManager.get().createAdNative(act);
            if (createdAdNative == null) {
                failInitialization(act, serial, "创建自动广告加载器失败", null);
                return;
            }
            synchronized (this) {
                if (!isCurrentInitialization(act, serial)) {
                    return;
                }
                adNative = createdAdNative;
                initState = InitState.READY;
            }
            Log.i(TAG, "Dirichlet SDK 初始化成功，激励视频使用自动加载模式");
            // Starts the request that show queued during INITIALIZING; returns at once if none is
            // pending.
            showPendingRewardVideo();
        } catch (RuntimeException e) {
            failInitialization(act, serial, "创建自动广告加载器异常", e);
        }
    }

    /**
     * Only the current attempt can mark FAILED. It then ends whatever request is current with "3",
     * and finishRequest ignores the call when no request is pending.
     */
    private void failInitialization(Activity act, long serial, String message, Throwable throwable) {
        long currentRequestSerial;
        synchronized (this) {
            if (!isCurrentInitialization(act, serial)) {
                return;
            }
            initState = InitState.FAILED;
            adNative = null;
            currentRequestSerial = requestSerial;
        }
        Log.e(TAG, "Dirichlet SDK 初始化失败：" + message, throwable);
        finishRequest(currentRequestSerial, "3");
    }

    /**
     * Copies state under the lock and sets requestStarted, so whichever of show and
     * completeInitialization gets here first dispatches the request and the other returns.
     */
    private void showPendingRewardVideo() {
        Activity act;
        DirichletAdNative loader;
        String sceneId;
        long currentRequestSerial;
        synchronized (this) {
            if (!requestPending || requestStarted) {
                return;
            }
            act = activity;
            // A loader is used only in READY; in any other state the request fails with "3".
            loader = initState == InitState.READY ? adNative : null;
            sceneId = pendingSceneId;
            currentRequestSerial = requestSerial;
            requestStarted = true;
        }

        if (!isActivityAvailable(act) || loader == null) {
            finishRequest(currentRequestSerial, "3");
            return;
        }

        act.runOnUiThread(() -> {
            // Rechecked on the UI thread because release or finishRequest may have cleared the
            // request after the post.
            if (!isCurrentRequest(currentRequestSerial)) {
                return;
            }
            if (!isActivityAvailable(act)) {
                finishRequest(currentRequestSerial, "3");
                return;
            }

            try {
                DirichletAdRequest request = new DirichletAdRequest.Builder()
                        .withSpaceId(AdSdkConfig.dirichletRewardSpaceId())
                        .withRewardName("游戏奖励")
                        .withRewardAmount(1)
                        .withExtra1(sceneId)
                        .build();
                // Every listener callback first checks the captured serial, so callbacks for a
                // finished or replaced request change nothing.
                loader.showRewardVideoAutoAd(request, act, new DirichletAdNative.RewardVideoAutoAdListener() {
                    @Override
                    public void onAdShow() {
                        synchronized (DirichletAdMgr.this) {
                            if (!isCurrentRequestLocked(currentRequestSerial)) {
                                return;
                            }
                            adShown = true;
                        }
                        Log.i(TAG, "激励视频开始展示，sceneId=" + sceneId);
                    }

                    @Override
                    public void onAdClick() {
                        if (isCurrentRequest(currentRequestSerial)) {
                            Log.d(TAG, "激励视频点击，sceneId=" + sceneId);
                        }
                    }

                    @Override
                    public void onAdClose() {
                        boolean callVerified;
                        boolean hasVerification;
                        synchronized (DirichletAdMgr.this) {
                            if (!isCurrentRequestLocked(currentRequestSerial)) {
                                return;
                            }
                            adClosed = true;
                            hasVerification = rewardVerificationReceived;
                            callVerified = rewardVerified;
                        }
                        // If verification already arrived, the request finishes now with "2" when
                        // verified and "1" otherwise. If not, finishClosedRequest runs after the
                        // grace delay. For example, close at 0 ms followed by verify(true) at 200
                        // ms makes onRewardVerify finish with "2", and the delayed check then
                        // finds the request cleared and returns.
                        if (hasVerification) {
                            finishRequest(currentRequestSerial,
                                    callVerified ? "2" : "1");
                        } else {
                            mainHandler.postDelayed(
                                    () -> finishClosedRequest(currentRequestSerial),
                                    REWARD_CALLBACK_GRACE_MS
                            );
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        boolean presented;
                        synchronized (DirichletAdMgr.this) {
                            if (!isCurrentRequestLocked(currentRequestSerial)) {
                                return;
                            }
                            presented = adShown;
                        }
                        Log.e(TAG, "激励视频自动加载/展示失败: " + code + ", " + message
                                + ", sceneId=" + sceneId);
                        // An error after onAdShow reports "4"; an error before it reports "3".
                        finishRequest(currentRequestSerial,
                                presented ? "4" : "3");
                    }

                    @Override
                    public void onRewardVerify(boolean isVerify, int rewardAmount, String rewardName, int code, String message) {
                        boolean closed;
                        boolean callVerified;
                        synchronized (DirichletAdMgr.this) {
                            if (!isCurrentRequestLocked(currentRequestSerial)) {
                                return;
                            }
                            rewardVerificationReceived = true;
                            // Once any verify reports true the flag stays true, so a later false
                            // cannot downgrade the result.
                            rewardVerified = rewardVerified || isVerify;
                            callVerified = rewardVerified;
                            closed = adClosed;
                        }
                        Log.i(TAG, "激励验证=" + isVerify
                                + ", code=" + code + ", message=" + message);
                        // If the ad is still open, the result waits for onAdClose, which then sees
                        // rewardVerificationReceived and finishes at once.
                        if (closed) {
                            finishRequest(currentRequestSerial,
                                    callVerified ? "2" : "1");
                        }
                    }
                });
            } catch (RuntimeException e) {
                boolean presented;
                synchronized (this) {
                    // The same "4" or "3" rule as onError applies when the show call itself
                    // throws.
                    presented = isCurrentRequestLocked(currentRequestSerial) && adShown;
                }
                Log.e(TAG, "激励视频自动展示异常", e);
                finishRequest(currentRequestSerial,
                        presented ? "4" : "3");
            }
        });
    }

    /**
     * Runs after the grace delay. If verification never arrived, rewardVerified is still false and
     * the game gets "1".
     */
    private void finishClosedRequest(long serial) {
        String status;
        synchronized (this) {
            if (!isCurrentRequestLocked(serial) || !adClosed) {
                return;
            }
            status = rewardVerified ? "2" : "1";
        }
        finishRequest(serial, status);
    }

    /**
     * The serial check lets only the first finisher clear the state and notify; later calls for
     * the same serial return. The game is notified outside the lock.
     */
    private void finishRequest(long serial, String status) {
        synchronized (this) {
            if (!isCurrentRequestLocked(serial)) {
                return;
            }
            clearRequestLocked();
        }
        AdCallback.notifyGame(status);
    }

    /**
     * The caller must hold the lock. Every per-request flag is reset but requestSerial is left
     * unchanged, so older serials stay stale.
     */
    private void clearRequestLocked() {
        requestPending = false;
        requestStarted = false;
        adShown = false;
        adClosed = false;
        rewardVerificationReceived = false;
        rewardVerified = false;
        pendingSceneId = "";
    }

    private static boolean isActivityAvailable(Activity act) {
        return act != null && !act.isFinishing() && !act.isDestroyed();
    }

    /**
     * Activity, serial and INITIALIZING must all match, so a callback that arrives after READY or
     * FAILED is also treated as stale.
     */
    private synchronized boolean isCurrentInitialization(Activity act, long serial) {
        return activity == act
                && initSerial == serial
                && initState == InitState.INITIALIZING;
    }

    private synchronized boolean isCurrentRequest(long serial) {
        return isCurrentRequestLocked(serial);
    }

    /**
     * The caller must hold the lock.
     */
    private boolean isCurrentRequestLocked(long serial) {
        return requestPending && requestSerial == serial;
    }
}
