/*
 * Hands a rewarded-video status to the game as window.SdkUtil.onVideoCb(status): "1" closed
 * without reward, "2" reward verified, "3" failed before showing, "4" error after showing.
 */
package com.plugin.ad;

import com.plugin.NativeBridge;

public class AdCallback {
    public static void notifyGame(String status) {
        NativeBridge.callBackToJs(String.format("window.SdkUtil && window.SdkUtil.onVideoCb(\"%s\")", status));
    }
}
