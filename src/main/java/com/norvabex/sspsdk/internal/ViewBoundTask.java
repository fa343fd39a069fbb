/*
 * Base for action callbacks tied to a view; the weak reference's get() may return null once the
 * view is collected, so subclasses need to handle that.
 */
package com.norvabex.sspsdk.internal;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 视图相关回调
 */
public abstract class ViewBoundTask implements ActionCallback {
    public final WeakReference viewRef;

    // 以弱引用持有 View
    public ViewBoundTask(View view) {
        viewRef = new WeakReference(view);
    }

    @Override
    public abstract void onAction();
}
