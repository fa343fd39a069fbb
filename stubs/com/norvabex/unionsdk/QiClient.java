/*
 * Stand-in for the union ad SDK's client (com.norvabex.unionsdk, not served anywhere): the
 * native-ad load listener that this project's code implements, and a load that hands one native
 * ad for the slot to the listener on the main thread.
 */
package com.norvabex.unionsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public final class QiClient {
    public final Context context;

    public QiClient(Context context) {
        this.context = context;
    }

    public void loadNativeAd(final String codeId, final NativeAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (codeId == null || codeId.isEmpty()) {
                    listener.onError(-1, "no code id");
                } else {
                    listener.onNativeAdLoad(Collections.singletonList(new QiNativeAd()));
                }
            }
        });
    }

    public interface NativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoad(List ads);
    }
}
