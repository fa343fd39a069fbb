/*
 * The "广告" badge of an ad, with the ad source's logo and name when they are to show.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;

public final class AdLogoView extends TextView {
    /**
     * White text on a black background of alpha 0x66 (about 40% opaque), padded 3dp left and
     * right.
     */
    public AdLogoView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x66000000);
        int padding = DensityUtil.dpToPx(context, 3);
        setPadding(padding, 0, padding, 0);
    }

    /** Shows "广告"; with showSource 1 also the source's name and logo. */
    public void bind(int showSource, final String logoUrl, String sourceName) {
        // With showSource 1 and sourceName "X", the text is "X | 广告". Any other showSource, or an
        // empty name, gives plain "广告".
        if (showSource == 1 && !TextUtils.isEmpty(sourceName)) {
            setText(sourceName + " | 广告");
        } else {
            setText("广告");
        }
        // The logo is fetched only when showSource is 1 and a URL is given; otherwise the badge
        // stays text only.
        if (showSource != 1 || TextUtils.isEmpty(logoUrl)) {
            return;
        }
        final LogoLoadCallback callback = new LogoLoadCallback(this);
        TaskExecutor.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the executor's task, with 5000 as the connection's timeout; the
                    // stream is closed before the connection is dropped.
                    HttpURLConnection connection = HttpClient2.openConnection(5000, logoUrl, null);
                    Bitmap bitmap;
                    try {
                        InputStream in = connection.getInputStream();
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                    } finally {
                        connection.disconnect();
                    }
                    // An undecodable image gives null and is skipped. Any exception is only
                    // logged, so the badge keeps its text.
                    if (bitmap != null) {
                        callback.onLogoLoaded(bitmap);
                    }
                } catch (Exception e) {
                    Logger.error("ssp_sdk", "load ad logo " + logoUrl, e);
                }
            }
        });
    }
}
