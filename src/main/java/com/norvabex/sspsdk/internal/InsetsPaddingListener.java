/*
 * Pads the detail page view by the system window insets so content stays clear of the system bars,
 * then consumes the insets so child views do not apply them again.
 */
package com.norvabex.sspsdk.internal;

import android.content.res.Configuration;
import android.view.View;
import android.view.WindowInsets;

import com.norvabex.sspsdk.ssp.activity.QyDetailPageActivityNew;

public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {
    public final QyDetailPageActivityNew activity;

    public InsetsPaddingListener(QyDetailPageActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        final int paddingLeft = windowInsets.getSystemWindowInsetLeft();
        final int paddingTop = windowInsets.getSystemWindowInsetTop();
        final int paddingRight = windowInsets.getSystemWindowInsetRight();
        final int paddingBottom = windowInsets.getSystemWindowInsetBottom();
        int currentOrientation = activity.getResources().getConfiguration().orientation;
        // In landscape the top inset is dropped. For example, insets (0,72,0,48) give padding
        // (0,0,0,48) in landscape and (0,72,0,48) in portrait.
        view.setPadding(
                paddingLeft,
                currentOrientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : paddingTop,
                paddingRight,
                paddingBottom
        );
        return windowInsets.consumeSystemWindowInsets();
    }
}
