/*
 * Image view that shows a picture from a URL or a local file, fetched off the main thread; the
 * background style blurs the picture.
 */
package com.norvabex.sspsdk.component.imageview2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norvabex.sspsdk.internal.BitmapBlurHelper;
import com.norvabex.sspsdk.internal.HttpClient2;
import com.norvabex.sspsdk.internal.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * blurRadius and imageUrl are read when a picture arrives, not when its load starts. A style
 * change or a new URL set after a load began therefore affects that load's result.
 */
public class QYImageView2 extends ImageView {
    public float blurRadius = 0f;
    public String imageUrl;

    public QYImageView2(Context context) {
        super(context);
    }

    public QYImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void useBackgroundStyle() {
        // Sets the radius that show passes to BitmapBlurHelper. A bitmap already on screen is not
        // blurred again, so call this before loading.
        blurRadius = 20f;
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void useIconStyle() {
        setScaleType(ScaleType.CENTER_CROP);
        // Clipping to the outline rounds the image only as far as the view's outline is rounded.
        setClipToOutline(true);
    }

    public void setLocalImage(String path) {
        // Decodes on the calling thread and leaves imageUrl untouched, so a URL load still in
        // flight can replace this picture. An unreadable file keeps the old picture.
        show(BitmapFactory.decodeFile(path));
    }

    public void setImageUrl(final String url) {
        // Recorded before the empty check, so an empty URL also stops any earlier load from being
        // shown, while the current bitmap stays.
        imageUrl = url;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Each call starts its own thread. Loads are never cancelled; stale ones are only filtered
        // out on arrival.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = HttpClient2.openConnection(10000, url, null);
                    // Any status outside 2xx ends quietly with the old picture kept; for example,
                    // 404 / 100 gives 4.
                    if (connection.getResponseCode() / 100 != 2) {
                        return;
                    }
                    InputStream in = connection.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // post hands the bitmap to the UI thread. The equals check drops the result if
                    // another URL has been set since this load started.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (url.equals(imageUrl)) {
                                show(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Network and decode failures are only logged; the view keeps what it showed.
                    Logger.error("ssp_ImageView2", "load " + url, e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }, "ssp_image").start();
    }

    public void show(Bitmap bitmap) {
        // decodeStream and decodeFile return null for data they cannot decode, and such results
        // are ignored here.
        if (bitmap == null) {
            return;
        }
        setImageBitmap(blurRadius > 0 ? BitmapBlurHelper.blurBitmap(getContext(), bitmap, blurRadius) : bitmap);
    }
}
