/*
 * The twist-gesture guide widget.
 */
package com.norvabex.sspsdk.component.interaction;

import android.content.Context;
import android.view.View;

/**
 * Draws nothing of its own and adds only the plain View constructor.
 */
public class QyTwistView extends View {
    public QyTwistView(Context context) {
        super(context);
    }
}
