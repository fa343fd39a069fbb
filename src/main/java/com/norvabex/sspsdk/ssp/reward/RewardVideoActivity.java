/*
 * The screen of a rewarded video: holds its AdHost, passes the screen's lifecycle and keys to it,
 * and tells the app's listener what AdHost reports.
 */
package com.norvabex.sspsdk.ssp.reward;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.norvabex.sspsdk.internal.AdHost;
import com.norvabex.sspsdk.internal.AdRequestConfig;
import com.norvabex.sspsdk.internal.AdSession2;
import com.norvabex.sspsdk.internal.AdSessionHolder;
import com.norvabex.sspsdk.internal.RewardAdListener;
import com.norvabex.sspsdk.internal.RewardVerifyTask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RewardVideoActivity extends AppCompatActivity implements RewardAdListener {
    public static final String EXTRA_SESSION = "qy_reward_session";
    /**
     * Sessions handed to this screen, keyed by the string sent as EXTRA_SESSION. onCreate removes
     * its entry, so each session is taken only once.
     */
    public static final Map<String, AdSession2> sessions = new ConcurrentHashMap<>();
    public AdSession2 session;
    public AdHost host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // String.valueOf turns a missing extra into the text "null", so the map is never asked
        // about a null key, which ConcurrentHashMap rejects with NullPointerException.
        session = sessions.remove(String.valueOf(getIntent().getStringExtra(EXTRA_SESSION)));
        // Without a session, host is never created, so the null checks in the lifecycle and key
        // methods skip every call to it.
        if (session == null) {
            finish();
            return;
        }
        AdRequestConfig config = new AdRequestConfig();
        config.activity = this;
        config.fullScreenActivity = this;
        config.adSlot = session.video;
        config.adData = session.ad;
        // Landscape gives adType 2. Portrait, and any other orientation value, gives 1.
        config.adType = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
        host = new AdHost(config);
        // The AdHost is itself the whole content view of the screen.
        setContentView(host);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (host != null) {
            host.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (host != null) {
            host.onPause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key goes to the host first. If the host consumes it, for example back during
        // playback, the activity's default handling does not run.
        if (host != null && host.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The host is released on every destroy in which it was created, so its resources end with
        // the screen.
        super.onDestroy();
        if (host != null) {
            host.release();
        }
    }

    @Override
    public void onAdShow() {
        // Each callback is forwarded only when the session carries a listener.
        if (session.listener != null) {
            session.listener.onAdShow();
        }
    }

    @Override
    public void onAdClick() {
        if (session.listener != null) {
            session.listener.onAdClick();
        }
    }

    @Override
    public void onAdComplete() {
        // Completion reaches the app's listener as onVideoComplete.
        if (session.listener != null) {
            session.listener.onVideoComplete();
        }
    }

    @Override
    public void onAdClose() {
        if (session.listener != null) {
            session.listener.onAdClose();
        }
        // The screen finishes after the listener has heard of the close.
        finish();
    }

    @Override
    public void onAdSkip() {
        // A skip counts as a close: the listener hears onAdClose and the screen finishes.
        onAdClose();
    }

    @Override
    public void onRewardVerify(HashMap<String, Object> rewardInfo) {
        // Both reward callbacks run the same RewardVerifyTask over this session. run is called
        // directly, on the thread that delivered the callback.
        new RewardVerifyTask(new AdSessionHolder(session)).run();
    }

    @Override
    public void onTemplateRewardVerify(HashMap<String, Object> rewardInfo) {
        new RewardVerifyTask(new AdSessionHolder(session)).run();
    }
}
