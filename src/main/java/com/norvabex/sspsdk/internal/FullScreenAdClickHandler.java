/*
 * Connects a full-screen ad's views to stats reporting and the publisher's interaction listener.
 * bindView registers this object as the click listener, and the show, video and close callbacks
 * each send a StatsReporter event with a fixed code before forwarding to the listener, if one is
 * set. A click flows from onClick through reportClick to ClickActionHandler. The touch fields are
 * only read here, so they stay at -999 unless they are set from outside before the click.
 */
package com.norvabex.sspsdk.internal;

import android.view.View;

import com.norvabex.sspsdk.IQyFullScreenAd;
import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.button.DownloadButtonView;

import java.util.HashMap;

public class FullScreenAdClickHandler implements View.OnClickListener {

    public final AdData adData;
    public IQyFullScreenAd.AdInteractionListener listener;

    public AdContainerView adView;

    public DownloadButtonView downloadButton;

    /**
     * -999 marks a coordinate that was never recorded; the value is copied unchanged into the
     * click's event data.
     */
    public float downX = -999;
    public float downY = -999;

    public float upX = -999;
    public float upY = -999;

    /**
     * The pressed size is passed to AdEventData.setCoordinates together with the down and up
     * points.
     */
    public float pressWidth = -999;
    public float pressHeight = -999;

    public long touchTime;

    // 是否已经点击。
    public boolean clicked = false;

    public FullScreenAdClickHandler(AdData adData) {
        this.adData = adData;
    }

    /**
     * Call this after adView holds the full-screen layout: the button lookup is used without a
     * null check, and onAdShowed and automatic clicks rely on adView being set here.
     */
    public void bindView(AdContainerView adView) {
        this.adView = adView;
        this.downloadButton = adView.findViewById(R.id.qy_full_screen_ad_button);
        this.downloadButton.setOnClickListener(this);
        // When metaAdType is 2, only the button gets this listener here; the main creative and the
        // background are left unwired.
        if(adData.getCreative().optInt("metaAdType") != 2){
            adView.findViewById(R.id.qy_full_screen_main_creative).setOnClickListener(this);
            adView.findViewById(R.id.qy_full_screen_background).setOnClickListener(this);
        }
    }

    public final void onAdShowed() {
        HashMap<String, String> event = new HashMap<>(4);
        event.put(ReportKeys.KEY_VIEW_COORDINATE.key, AdUtils.getViewCoordinate(adView));
        event.put(ReportKeys.KEY_AD_VIEW_RECT.key, adView.getWidth() + "_" + adView.getHeight());
        // Report 12 carries the view's screen coordinate and its size as width_height, for example
        // 1080_1920.
        StatsReporter.getInstance().report(12, adData, event);
        if (listener != null) {
            listener.onAdShow();
        }
    }

    public void onVideoStart() {
        StatsReporter.getInstance().report(13, adData, null);
    }

    public void onVideoCompleted() {
        StatsReporter.getInstance().report(18, adData, null);
        if (listener != null) {
            listener.onVideoComplete();
        }
    }

    @Override
    public final void onClick(View v) {
        // clicked is set before classification, so an automatic click with a null view also
        // counts.
        clicked = true;
        // Views with no matching id, such as the main creative and the background, stay CREATIVE.
        // A null view can only come from a direct call and becomes AUTO.
        EventType clickAction = EventType.CREATIVE;

        if (v == null) {
            clickAction = EventType.AUTO;
        } else if (v.getId() == R.id.qy_full_screen_ad_close_icon) {
            clickAction = EventType.CLOSE_ICON;
        } else if (v.getId() == R.id.qy_full_screen_ad_button) {
            // The button gives BUTTON_ALT for download-app ads, and the action view gives
            // ACTION_ALT when jumpType is 2.
            clickAction = adData.isDownloadApp() ? EventType.BUTTON_ALT : EventType.BUTTON;
        } else if (v.getId() == R.id.qy_full_screen_action) {
            clickAction = adData.getCreative().optInt("jumpType") == 2 ? EventType.ACTION_ALT : EventType.ACTION;
        }

        ClickBean clickBean;
        // A real click carries the recorded touch points, the pressed size and the tapped view's
        // coordinate. The automatic path has no touch data and credits the event to the whole
        // adView.
        if (v != null) {
            AdEventData eventData = new AdEventData();
            eventData.downX = downX;
            eventData.downY = downY;
            eventData.upX = upX;
            eventData.upY = upY;
            eventData = eventData.setCoordinates(pressWidth, pressHeight);
            eventData.view = v;
            eventData.viewCoordinate = AdUtils.getViewCoordinate(v);
            eventData.eventType = clickAction;
            clickBean = new ClickBean(eventData);
        } else {
            AdEventData eventData = new AdEventData();
            eventData.view = adView;
            eventData.eventType = clickAction;
            clickBean = new ClickBean(eventData);
        }
        // The download state and APK name are attached whenever the button exists, whichever view
        // was clicked.
        if (downloadButton != null) {
            clickBean.setClickState(downloadButton.getDownloadState());
            clickBean.apkName = downloadButton.getApkName();
        }
        reportClick(clickBean);
        // The click is reported before the action runs, and report 25 follows only when
        // handleClickAction returns 4.
        if (ClickActionHandler.handleClickAction(AppContext.context, adData, clickBean) == 4) {
            StatsReporter.getInstance().report(25, adData, null);
        }
    }

    /**
     * 上报点击事件.
     */
    public final void reportClick(ClickBean clickBean) {
        // Maps the click type to the argument for processClick: 2 for AUTO, 1 for CLOSE_ICON and 0
        // otherwise. A null clickAction is treated as CREATIVE and so maps to 0.
        int actionType = 0;
        if (EventType.AUTO.equals(clickBean.clickAction != null ? clickBean.clickAction : EventType.CREATIVE)) {
            actionType = 2;
        } else if (EventType.CLOSE_ICON.equals(clickBean.clickAction != null ? clickBean.clickAction : EventType.CREATIVE)) {
            actionType = 1;
        }

        // Report 21 is always sent, but the listener's onAdClick fires only when processClick
        // returns a non-zero value.
        int reportAction = adData.recordClick(actionType);
        StatsReporter.getInstance().report(21, adData, AdUtils.buildClickParams(clickBean, adView));
        if (reportAction != 0 && listener != null) {
            listener.onAdClick();
        }
    }

    public void handleClose() {
        // The close report depends on needsCloseReport, while the listener hears of the close in
        // every case.
        if (adData.needsCloseReport()) {
            StatsReporter.getInstance().report(17, adData, null);
        }
        if (listener != null) {
            listener.onAdClose();
        }
    }

    public void handleError(String message) {
        if (listener != null) {
            // Every error passed through here reaches the listener with code 14 and the given
            // message.
            listener.onError(14, message);
        }
    }
}
