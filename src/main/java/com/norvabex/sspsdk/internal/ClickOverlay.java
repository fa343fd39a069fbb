/*
 * The download confirmation shown over an app-download ad: the app's name, a download button and
 * a details button.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvabex.sspsdk.R;

public final class ClickOverlay {
    public final AdData adData;
    public final View contentView;
    /**
     * A status holder whose int code starts at 0; this class never writes it.
     */
    public final Status status = new Status();
    public final Controller downloadController;

    public ClickOverlay(View anchor, AdData adData) {
        this.adData = adData;
        Context context = anchor.getContext();
        // The download request carries the creative's apkName (optString gives "" when it is
        // absent), the app name, the click URL and the ad info; the controller looks up state by
        // this request.
        AdRequestBuilder builder = new AdRequestBuilder();
        builder.packageName = adData.getCreative().optString("apkName");
        builder.appName = adData.appName;
        builder.clickUrl = adData.clickUrl;
        downloadController = new Controller(new AdRequest(builder.withAdInfo(adData.getAdInfo())));
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        // 0x99000000 is black at alpha 0x99, a translucent backdrop.
        panel.setBackgroundColor(0x99000000);
        TextView title = new TextView(context);
        title.setText(adData.appName);
        title.setTextColor(Color.WHITE);
        panel.addView(title);
        // Both buttons share one listener; each carries its own id,
        // qy_download_confirm_app_btn_download or qy_download_confirm_app_btn_detail_page, set
        // through button().
        DownloadConfirmClickListener listener = new DownloadConfirmClickListener(this);
        panel.addView(button(context, R.id.qy_download_confirm_app_btn_download, "立即下载", 0xFF1E88E5, listener));
        panel.addView(button(context, R.id.qy_download_confirm_app_btn_detail_page, "查看详情", 0xFF757575, listener));
        contentView = panel;
    }

    /**
     * Builds one centered button with white text and the given id, text, background color and
     * click listener.
     */
    public static TextView button(Context context, int id, String text, int color, View.OnClickListener listener) {
        TextView button = new TextView(context);
        button.setId(id);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(color);
        button.setGravity(Gravity.CENTER);
        // The padding is in raw pixels, not converted from dp.
        button.setPadding(32, 16, 32, 16);
        button.setOnClickListener(listener);
        return button;
    }

    public static final class Status {
        public int code;
    }

    /** The state of the ad's app download. */
    public static final class Controller {
        public final AdRequest request;

        public Controller(AdRequest request) {
            this.request = request;
        }

        /** The download's state, -1 when it never started. */
        public int getDownloadStatus() {
            // Reads the DownloadManager singleton by the request's key on every call, so the value
            // is never cached here.
            DownloadState state = DownloadManager.getInstance().getState(request.getKey());
            return state == null ? -1 : state.state;
        }

        /**
         * Returns the same request object that the status lookup uses.
         */
        public AdRequest getDownloadInfo() {
            return request;
        }
    }
}
