/*
 * Rounded image view that loads its picture from a URL.
 */
package com.norvabex.sspsdk.component.imageview;

import android.content.Context;
import android.util.AttributeSet;

import com.norvabex.sspsdk.component.imageview2.QYImageView2;

/**
 * Both constructors apply the icon style. loadUrl goes through setImageUrl, so the picture loads
 * asynchronously and only the newest URL is shown.
 */
public class QYNiceImageView extends QYImageView2 {
    public QYNiceImageView(Context context) {
        super(context);
        useIconStyle();
    }

    public QYNiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        useIconStyle();
    }

    public void loadUrl(String url) {
        setImageUrl(url);
    }
}
