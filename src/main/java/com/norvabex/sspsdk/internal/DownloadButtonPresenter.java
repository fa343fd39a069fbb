/*
 * Keeps a DownloadButtonView, and optionally a card's status line, in step with one app's download
 * state. bindDownloadInfo records the app id and package and shows the button in state 0. refresh
 * then binds a fresh request to the shared DownloadManager, replacing any earlier binding, and
 * applies the state it returns. Later updates arrive through downloadCallback, which is built with
 * this presenter, and go through updateButton, which also refreshes the card's status view.
 */
package com.norvabex.sspsdk.internal;

import android.text.TextUtils;
import android.view.View;

import com.norvabex.sspsdk.component.button.DownloadButtonView;

/**
 * Presenter for Download Button.
 * Binds to the download manager to get the current download state and listen for its updates.
 */
public final class DownloadButtonPresenter {

    public final DownloadButtonView buttonView;
    public final DownloadListener downloadCallback;
    public String appId;
    public String packageName;
    public CardHolder cardHolder;
    /**
     * Fetched in the constructor and fetched again in refresh whenever it is still null.
     */
    public DownloadManager downloadManager = null;
    /**
     * The request currently bound; refresh unbinds it before binding a new one, so the callback is
     * registered for one request at a time.
     */
    public AdRequest pendingRequest = null;

    public DownloadButtonPresenter(DownloadButtonView buttonView) {
        this.buttonView = buttonView;
        // Checked after assignment; a null view throws before the presenter registers itself.
        if (this.buttonView == null) {
            throw new NullPointerException("DownloadButtonView can not be NULL!");
        }

        this.buttonView.setPresenter(this);

        downloadManager = DownloadManager.getInstance();

        downloadCallback = new DownloadListener(this);
    }

    public final void bindDownloadInfo(String appId, String packageName) {
        // An empty app id hides the button and keeps the earlier appId and packageName. Nothing is
        // bound here, so refresh must run before updates arrive.
        if (TextUtils.isEmpty(appId)) {
            buttonView.setVisibility(View.GONE);
            return;
        }
        this.appId = appId;
        this.packageName = packageName;

        buttonView.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(this.packageName)) {
            buttonView.setPackageName(this.packageName);
        }

        buttonView.setState(0);
    }

    public final void updateButton(DownloadState status) {
        try {
            int state_to_set = status.state;
            buttonView.setState(state_to_set);

            // Only state 1 carries progress, truncated to an int, and only state 5 carries speed;
            // other states set the state alone.
            if (state_to_set == 1) {
                buttonView.setProgress((int) status.progress);
            } else if (state_to_set == 5) {
                buttonView.setSpeed(status.speed);
            }

            updateStatusView(status);
        } catch (Exception e) {
            // Exceptions, such as the one from a null status, are logged and do not reach the
            // caller.
            Logger.error("ssp_sdk", "updateDownloadButton", e);
        }
    }

    public final void refresh() {
        if (pendingRequest != null) {
            if (downloadManager == null) {
                downloadManager = DownloadManager.getInstance();
            }
            if (downloadManager != null) {
                downloadManager.unbind(pendingRequest, downloadCallback);
            }
            pendingRequest = null;
        }
        // A null appId means bindDownloadInfo never received a non-empty id, so nothing is bound.
        if (appId != null) {
            if (downloadManager == null) {
                downloadManager = DownloadManager.getInstance();
            }
            if (downloadManager != null) {
                AdRequestBuilder requestBuilder = new AdRequestBuilder();
                requestBuilder.packageName = packageName;
                requestBuilder.appId = appId;
                pendingRequest = new AdRequest(requestBuilder);
                DownloadState status = downloadManager.bind(pendingRequest, downloadCallback);
                // bind may return no current state, in which case the button is left as it is.
                if (status != null) {
                    updateButton(status);
                }
            }
        }
    }

    public final void updateStatusView(DownloadState status) {
        AdViewHolder holder;
        // Runs only when a card is attached and its view holder has a status text; holder is
        // assigned inside the condition.
        if (cardHolder != null && (holder = cardHolder.viewHolder).statusText != null) {
            int state = status.state;
            // State 1 hides the info helper, the status text and the container with INVISIBLE, so
            // they keep their layout space. Every other state shows them and sets the text to the
            // prefix followed by the helper's value.
            if (state == 1) {
                holder.infoHelper.setVisible(false);
                cardHolder.viewHolder.statusText.setVisibility(View.INVISIBLE);
                if (cardHolder.viewHolder.statusContainer != null) {
                    cardHolder.viewHolder.statusContainer.setVisibility(View.INVISIBLE);
                }
            } else {
                cardHolder.viewHolder.infoHelper.setVisible(true);
                cardHolder.viewHolder.statusText.setVisibility(View.VISIBLE);
                if (cardHolder.viewHolder.statusContainer != null) {
                    cardHolder.viewHolder.statusContainer.setVisibility(View.VISIBLE);
                }
                cardHolder.viewHolder.statusText
                        .setText(String.format("%s%s", cardHolder.viewHolder.prefix, cardHolder.viewHolder.infoHelper.getValue()));
            }
        }
    }
}
