/*
 * Tracks whether the device has working internet and reports every change to the JavaScript layer
 * as window.SdkUtil.netOffLine(true or false). init stores the application context, reports the
 * current state once, and registers a default-network callback only after the first successful
 * ConnectivityManager lookup. Each callback event then re-checks the active network from scratch.
 * hasValidatedInternet runs the same check on demand for native code.
 */
package com.plugin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

public class NetworkHelper {

    private static final String TAG = "NetworkHelper";

    /**
     * Holds the application context rather than the caller's context; null until init receives a
     * non-null context.
     */
    private static Context context;
    private static boolean isConnected = false;
    /**
     * Set only after a ConnectivityManager is found, so a later init can retry registration if the
     * first lookup failed.
     */
    private static boolean callbackRegistered = false;

    /* =========================
     * 初始化
     * ========================= */
    public static void init(Context ctx) {
        if (ctx == null) return;

        context = ctx.getApplicationContext();

        // 初始状态
        notifyNetworkState();

        // 防止重复注册
        if (callbackRegistered) return;

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) return;

        callbackRegistered = true;

        cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {

            @Override
            public void onAvailable(Network network) {
                notifyNetworkState();
            }

            @Override
            public void onCapabilitiesChanged(Network network,
                                              NetworkCapabilities capabilities) {
                notifyNetworkState();
            }

            @Override
            public void onLost(Network network) {
                notifyNetworkState();
            }
        });
    }

    /* =========================
     * 供游戏或SDK直接读取
     * ========================= */
    public static boolean hasValidatedInternet() {
        if (context == null) {
            return false;
        }
        // Returns false before init; after that it re-checks the active network instead of reading
        // the stored flag.
        return isConnected(context);
    }

    /**
     * 网络判断
     *
     * true 条件：
     * 1. 有 Wi-Fi 或 蜂窝（或以太网）
     * 2. 网络有 INTERNET
     * 3. 网络已验证
     */
    private static boolean isConnected(Context ctx) {

        ConnectivityManager cm =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) return false;

        Network network = cm.getActiveNetwork();
        if (network == null) return false;

        NetworkCapabilities nc = cm.getNetworkCapabilities(network);
        if (nc == null) return false;

        boolean transportOk =
                nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);

        boolean internetOk =
                nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

        boolean validatedOk =
                nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);

        // All three must hold. For example, a Wi-Fi network that has INTERNET but has not passed
        // validation yields false.
        return transportOk && internetOk && validatedOk;
    }

    /* =========================
     * 网络状态变化 → 通知 JS
     * ========================= */
    private static void notifyNetworkState() {

        boolean connected =
                context != null && isConnected(context);

        isConnected = connected;

        Log.d(TAG, connected ? "Internet available" : "Internet unavailable");

        // Sent on every event, even when the value has not changed; connected is joined in as the
        // literal true or false.
        NativeBridge.callBackToJs(
                "window.SdkUtil && window.SdkUtil.netOffLine(" + connected + ")"
        );
    }
}
