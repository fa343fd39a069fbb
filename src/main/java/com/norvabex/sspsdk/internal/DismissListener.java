/*
 * A click listener that dismisses the popup window it was given, so any view it is attached to
 * closes that popup.
 */
package com.norvabex.sspsdk.internal;

import android.view.View;
import android.widget.PopupWindow;

public final class DismissListener implements View.OnClickListener {
    public final PopupWindow popupWindow;

    public DismissListener(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
    }
}
