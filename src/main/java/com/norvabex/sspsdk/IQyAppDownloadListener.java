/*
 * The app's listener for the download of an advertised app.
 */
package com.norvabex.sspsdk;

public interface IQyAppDownloadListener {
    void onIdle();

    void onDownloadActive(float progress, String appName);

    void onDownloadPaused(float progress, String appName);

    void onDownloadFinished(String appName);

    void onDownloadFailed(String appName);

    void onInstalled(String appName);
}
