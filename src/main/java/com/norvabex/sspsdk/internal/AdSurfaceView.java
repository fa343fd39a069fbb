/*
 * A plain SurfaceView subclass that carries the ad video's picture.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.view.SurfaceView;

public class AdSurfaceView extends SurfaceView {
    public AdSurfaceView(Context context) {
        super(context);
    }
}
