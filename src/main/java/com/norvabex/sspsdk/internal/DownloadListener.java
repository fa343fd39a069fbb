/*
 * Forwards each download state to its presenter, posting the button update to the button view so
 * it runs on the UI thread, even when states come from the download worker.
 */
package com.norvabex.sspsdk.internal;

public final class DownloadListener implements StateCallback {
    public final DownloadButtonPresenter presenter;

    public DownloadListener(DownloadButtonPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onStateChanged(final DownloadState state) {
        presenter.buttonView.post(new Runnable() {
            @Override
            public void run() {
                presenter.updateButton(state);
            }
        });
    }
}
