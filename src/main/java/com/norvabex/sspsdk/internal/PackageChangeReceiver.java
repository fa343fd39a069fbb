/*
 * Updates DownloadManager when a package is installed or removed. An install with a stored
 * download record is reported as event 35, the record and its download are removed, state 7 is
 * pushed, and a PackageInstallTask is queued. An install with no record only pushes state 7 and
 * drops the package from InstallTimeRecorder's pending list. Both actions are forwarded to a
 * running PackageEventMonitor as message 2 or 3.
 */
package com.norvabex.sspsdk.internal;

import android.content.pm.PackageInfo;
import android.os.Message;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

public final class PackageChangeReceiver {
    public final DownloadManager host;

    public PackageChangeReceiver(DownloadManager downloadManager) {
        this.host = downloadManager;
    }

    public final void onPackageAction(String packageName, String action) {
        if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
            AdRequest record = this.host.recordStore.findByPackage(packageName);
            // State 7 with progress 0 is built up front, so both the matched and unmatched paths
            // push the same state.
            DownloadState downloadState = new DownloadState(7, 0.0f);
            downloadState.packageName = packageName;
            if (record != null) {
                String key = record.getKey();
                int eventType = record.installEventType;
                // For install event types 0 and 5, the whole update is skipped unless the switch
                // is "1", including record removal and the monitor message. The switch is read
                // from the "lcsw" key once and then cached in InstallReportConfig.
                if (eventType == 0 || eventType == 5) {
                    if (TextUtils.isEmpty(InstallReportConfig.installReportSwitch)) {
                        InstallReportConfig.installReportSwitch = LocalStorage.getInstance(AppContext.context).getString("lcsw");
                    }
                    if (!"1".equals(InstallReportConfig.installReportSwitch)) {
                        return;
                    }
                }
                // The record is removed before reporting, so a repeated broadcast for the same
                // package takes the no-record branch.
                this.host.recordStore.remove(key);
                HashMap hashMap = new HashMap();
                hashMap.put(ReportKeys.KEY_DOWNLOAD_TYPE, record.downloadType);
                hashMap.put(ReportKeys.KEY_INSTALL_EVENT_TYPE, record.installEventType);
                PackageInfo packageInfo = IntentLauncher.getPackageInfo(packageName);
                // The install time is reported and recorded only when the package info can be
                // read.
                if (packageInfo != null) {
                    hashMap.put(ReportKeys.KEY_AD_INSTALL_TIME, Long.valueOf(packageInfo.firstInstallTime));
                    InstallTimeRecorder.getInstance().recordInstallTime(packageName, packageInfo.firstInstallTime);
                }
                StatsReporter.getInstance().reportPackageEvent(key, record.trackingData, 35, hashMap);
                DownloadManager.removeDownload(this.host, key);
                this.host.updateState(key, record.downloadUrl, downloadState);
                QueueTask installTask = new PackageInstallTask(record.downloadUrl, packageName);
                installTask.extra = record.extraData;
                TaskQueue.getInstance().enqueue(installTask);
            } else {
                this.host.updateState(packageName, "", downloadState);
                InstallTimeRecorder recorder = InstallTimeRecorder.getInstance();
                try {
                    // A failure in the pending-list check is swallowed so the monitor message
                    // below still goes out.
                    if (((List) recorder.pendingPackages).contains(packageName)) {
                        recorder.removePackage(packageName);
                    }
                } catch (Exception e) {
                }
            }
            PackageEventMonitor monitor = PackageEventMonitor.getInstance();
            if (monitor.running.get()) {
                Message message = new Message();
                message.what = 2;
                message.obj = packageName;
                monitor.handler.sendMessage(message);
            }
        } else if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
            PackageEventMonitor monitor = PackageEventMonitor.getInstance();
            if (monitor.running.get()) {
                Message message = new Message();
                message.what = 3;
                message.obj = packageName;
                monitor.handler.sendMessage(message);
            }
        }
    }
}
