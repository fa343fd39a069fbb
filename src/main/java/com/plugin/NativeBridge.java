/*
 * Static entry points for the game's script side: most methods forward straight to the
 * TapTapSdkMgr singleton, and the ad methods first check that mMainActivity is usable and that
 * privacy consent is stored. Results travel back through callBackToJs, which queues script strings
 * onto the game thread. Shared static state ties the calls together: mMainActivity must be
 * assigned before any Activity-based call. isInit and pendingCheckLogin let a login check that
 * arrives before SDK initialization run once onThirdSdkInitialized fires, and that is also the
 * only point where code and inviteId are forwarded.
 */
package com.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.plugin.ad.AdCallback;
import com.plugin.ad.RewardVideoManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeBridge {
    /**
     * Every Activity-based method reads this; only the ad methods test it for null or finishing
     * before use.
     */
    public static Activity mMainActivity;
    public static boolean isInit;
    /**
     * Set by checkTapIsLogin while isInit is false; onThirdSdkInitialized consumes it and clears
     * it.
     */
    public static boolean pendingCheckLogin;
    private static final String TAG = "NativeBridge";

    public static void share(String text, String title, String url, String type) {
    }

    public static void openSign() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.taptap.cn/events/game-sign/fmphcqdq?utm_medium=rep&utm_source=rep_gtijytf0th5_h5url3991"));
        // Any failure to start the view Intent, including no handler for the link, is swallowed
        // with no callback.
        try {
            mMainActivity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static void openReview() {
        TapTapSdkMgr.GetInstance().openReview();

    }

    public static void showInterstitialAd(String unitId) {
    }

    /**
     * Consent is stored as the string "1" under "privacy"; a missing key reads as "0", so a fresh
     * install returns false.
     */
    private static boolean hasPrivacyConsent(Activity activity) {
        if (activity == null) return false;
        SharedPreferences sp = activity.getSharedPreferences("privacy_sp", Context.MODE_PRIVATE);
        return "1".equals(sp.getString("privacy", "0"));
    }

    /**
     * Both guards log the same message and return silently, so the game gets no signal; nothing
     * here stops init from running again on repeat calls.
     */
    public static void initAdSdk() {
        Activity activity = mMainActivity;
        if (activity == null || activity.isFinishing()) {
            Log.w(TAG, "广告 SDK 暂不初始化：Activity 不可用或隐私协议未同意");
            return;
        }
        if (!hasPrivacyConsent(activity)) {
            Log.w(TAG, "广告 SDK 暂不初始化：Activity 不可用或隐私协议未同意");
            return;
        }
        // Init is posted to the UI thread, so this returns before the manager is ready.
        activity.runOnUiThread(() -> RewardVideoManager.getInstance().init(activity));
    }

    public static void showVideo(String unitId) {
        Activity activity = mMainActivity;
        // A missing Activity or missing consent reports "3" to the game at once instead of showing
        // anything.
        if (activity == null || activity.isFinishing() || !hasPrivacyConsent(mMainActivity)) {
            AdCallback.notifyGame("3");
            return;
        }
        // Unlike init and clearCache, show runs on the calling thread.
        RewardVideoManager.getInstance().show(mMainActivity, unitId);
    }

    public static void clearAdCache() {
        Activity activity = mMainActivity;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> RewardVideoManager.getInstance().clearCache());
    }

    public static void registerRelationLite() {
    }

    public static void registerRelation() {
    }

    public static void startMessenger() {
    }

    public static void registerLeaderboard() {
        TapTapSdkMgr.GetInstance().registerLeaderboard();
    }

    public static void submitScore(String leaderboardId) {
        TapTapSdkMgr.GetInstance().submitScores(leaderboardId);
    }

    public static void unregisterAchievement() {
        TapTapSdkMgr.GetInstance().unregisterAchievement();
    }

    public static void registerAchievement() {
        TapTapSdkMgr.GetInstance().registerAchievement();
    }

    public static void unregisterLeaderboard() {
        TapTapSdkMgr.GetInstance().unregisterLeaderboard();
    }

    public static void prepare() {
    }

    public static void fetchNotification() {
        TapTapSdkMgr.GetInstance().fetchNotification();
    }

    public static void showAchievements() {
        TapTapSdkMgr.GetInstance().showAchievements();
    }

    public static void getFriendsList(String type) {
    }

    public static void getFansList(String type) {
    }

    public static void showTapUserProfile(String id) {
    }

    public static void unregisterRelationLite() {
    }

    public static void inviteGame() {
    }

    public static void getNewFansCount() {
    }

    public static void getUnreadMessageCount() {
    }

    public static void unregisterRelation() {
    }

    public static void openScene() throws JSONException {
        TapTapSdkMgr.GetInstance().openSence();
    }

    /**
     * Read only by onThirdSdkInitialized, which forwards non-empty values a single time.
     */
    public static String inviteId;
    public static String code;

    public static void getArchiveList() {
        TapTapSdkMgr.GetInstance().getArchiveList();
    }

    public static void openRepUrl(String url) {
        TapTapSdkMgr.GetInstance().openUrl(url);

    }

    public static void checkTapIsLogin() {
        if (!isInit) {
            // Deferred until onThirdSdkInitialized runs
            pendingCheckLogin = true;
        } else {
            TapTapSdkMgr.GetInstance().isLogin();
        }
    }

    public static void login() throws JSONException {
        TapTapSdkMgr.GetInstance().login();

    }

    public static void onThirdSdkInitialized() {
        // Set first so any later checkTapIsLogin goes straight to isLogin.
        isInit = true;
        if (pendingCheckLogin) {
            pendingCheckLogin = false;
            TapTapSdkMgr.GetInstance().isLogin();
            // Codes are forwarded only when a login check was pending; otherwise they stay unsent.
            // Example: checkTapIsLogin before init with code "AB" leads, at init, to isLogin and
            // then getGiftCode("AB").
            if (code != null && !code.isEmpty())
                callBackToJs(String.format("window.SdkUtil && window.SdkUtil.getGiftCode(%s)", JSONObject.quote(code)));
            if (inviteId != null && !inviteId.isEmpty())
                callBackToJs(String.format("window.SdkUtil && window.SdkUtil.getInviteCode(%s)", JSONObject.quote(inviteId)));
        }
    }

    public static void getArchiveData(String archiveId, String type) {
        TapTapSdkMgr.GetInstance().getArchiveData(archiveId, type);
    }

    public static void joinQQGroup(String qq) {
        Intent intent = new Intent();
        // The Intent has no action, so resolution rests on the data URI; qq is appended as-is to
        // the end of the encoded query.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + qq));
        try {
            mMainActivity.startActivity(intent);
        } catch (Exception e) {
            // Reaches the script side only when starting the Intent throws.
            callBackToJs(String.format("window.SdkUtil && window.SdkUtil.joinQQGropFair()"));
        }
    }

    /**
     * evalString must run on the game thread; queuing it lets callers on any thread use this. The
     * window.SdkUtil && prefix callers add makes the call a no-op when that object is absent.
     */
    public static void callBackToJs(final String callback) {
        CocosHelper.runOnGameThread(() -> {
            CocosJavascriptJavaBridge.evalString(callback);
        });
    }

    public static void deleteArchive(String id) {
        TapTapSdkMgr.GetInstance().deleteArchive(id);

    }

    public static void updateArchive(String id, String summary, String name, String archiveData) {
        TapTapSdkMgr.GetInstance().updateArchive(id, summary, name, archiveData);
    }

    public static void createCloudArchive(String summary, String name, String archiveData) {
        TapTapSdkMgr.GetInstance().createArchive(summary, name, archiveData);

    }

    public static void incrementAchievement(String id, int value) {
        // The value is passed on unchanged, with no range check.
        TapTapSdkMgr.GetInstance().increment(id, value);

    }

    public static void openLeaderboard(String leaderboard_Id) {
        TapTapSdkMgr.GetInstance().openLeaderboard(leaderboard_Id);
    }

    public static void copyToClipboard(String s) {
        // The Activity is passed as-is, with no null check before the copy.
        ClipboardHelper.copyText(mMainActivity, s);
    }

    public static void unlockAchievement(String id) {
        TapTapSdkMgr.GetInstance().unlockAchievement(id);

    }
}
