/*
 * The game project's own activity: the engine's activity base, joined to the plugin layer. It
 * starts the TapTap SDK with the app's client (res/values/plugin.xml) against the service root in
 * the system property taptap.base_url, by default the TapTap service stand-in on this machine
 * (which then knows the game's client). The launch Intent may carry a gift code ("code") and an
 * invite id ("inviteId") for the game.
 */
package com.cocos.game;

import android.os.Bundle;

import com.cocos.lib.CocosActivity;
import com.plugin.NativeBridge;
import com.plugin.NetworkHelper;
import com.plugin.R;
import com.plugin.TapTapSdkMgr;
import com.plugin.ad.RewardVideoManager;
import com.taptap.sdk.initializer.api.TapSdkLauncher;
import com.taptap.sdk.initializer.api.model.RegionType;
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions;
import com.taptap.service.TapService;

public class AppActivity extends CocosActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeBridge.mMainActivity = this;
        NativeBridge.code = getIntent().getStringExtra("code");
        NativeBridge.inviteId = getIntent().getStringExtra("inviteId");
        String clientId = getString(R.string.tap_client_id);
        String baseUrl = System.getProperty("taptap.base_url");
        TapSdkLauncher.start(this, new TapTapSdkOptions(clientId, getString(R.string.tap_client_token),
                RegionType.CN, baseUrl != null ? baseUrl : TapService.start(clientId)));
        TapTapSdkMgr.GetInstance().init(this);
        NetworkHelper.init(this);
        NativeBridge.onThirdSdkInitialized();
    }

    @Override
    protected void onDestroy() {
        RewardVideoManager.getInstance().release(this);
        super.onDestroy();
    }
}
