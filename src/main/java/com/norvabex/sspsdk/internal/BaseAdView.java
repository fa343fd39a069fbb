/*
 * Base of the SDK's ad views: knows whether it shows, and passes the screen's lifecycle on.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class BaseAdView extends ConstraintLayout {
    /**
     * The last window visibility seen; it starts false, so the first VISIBLE window change calls
     * onAdShown.
     */
    public boolean visible;

    public BaseAdView(Context context) {
        super(context);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        boolean nowVisible = visibility == View.VISIBLE;
        // Only a change fires a hook: repeated reports are ignored, and INVISIBLE and GONE both
        // count as hidden.
        if (nowVisible != visible) {
            visible = nowVisible;
            if (nowVisible) {
                onAdShown();
            } else {
                onAdHidden();
            }
        }
    }

    /**
     * Empty hooks for subclasses; onResume and onPause are never called from this class.
     */
    public void onAdShown() {
    }

    public void onAdHidden() {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
