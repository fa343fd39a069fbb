/*
 * Downloads advertised apps: keeps a record per download, fetches the apk with progress, starts
 * its install, and tells the bound listeners every state. Package events come in through
 * packageReceiver.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shared state lives in the states and listeners maps, both keyed by request key and guarded by
 * this instance's monitor, while records sit in recordStore under its own lock.
 */
public final class DownloadManager {
    /**
     * Volatile so the double-checked creation in getInstance hands other threads a fully
     * constructed manager.
     */
    public static volatile DownloadManager instance;
    public final RecordStore recordStore = new RecordStore();
    public final PackageChangeReceiver packageReceiver = new PackageChangeReceiver(this);
    public final HashMap<String, DownloadState> states = new HashMap<>();
    public final HashMap<String, List<StateCallback>> listeners = new HashMap<>();

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public synchronized DownloadState getState(String key) {
        return states.get(key);
    }

    /**
     * Returns the key's latest state, or null before any state, so a new listener can draw at
     * once; binding the same listener twice adds it twice and it then hears each state twice.
     */
    public synchronized DownloadState bind(AdRequest request, StateCallback listener) {
        List<StateCallback> list = listeners.get(request.getKey());
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(request.getKey(), list);
        }
        list.add(listener);
        return states.get(request.getKey());
    }

    /**
     * Removes one occurrence of the listener; an emptied list stays in the map.
     */
    public synchronized void unbind(AdRequest request, StateCallback listener) {
        List<StateCallback> list = listeners.get(request.getKey());
        if (list != null) {
            list.remove(listener);
        }
    }

    public void updateState(String key, String url, DownloadState state) {
        List<StateCallback> targets;
        synchronized (this) {
            states.put(key, state);
            List<StateCallback> list = listeners.get(key);
            // Listeners are copied under the lock and called outside it, so a callback may bind or
            // unbind without disturbing this loop or holding the lock.
            targets = list == null ? new ArrayList<StateCallback>() : new ArrayList<>(list);
        }
        for (StateCallback target : targets) {
            target.onStateChanged(state);
        }
    }

    /** Starts downloading the request's apk, unless it is downloading already. */
    public void enqueue(final AdRequest request) {
        final String key = request.getKey();
        synchronized (this) {
            DownloadState state = states.get(key);
            // Only state 1 (downloading) blocks a new start; a key that finished (5) or failed (6)
            // downloads again and gets its record replaced.
            if (state != null && state.state == 1) {
                return;
            }
            recordStore.put(request);
        }
        // Publishing state 1 before queueing the task makes any enqueue after this point return at
        // the check above.
        updateState(key, request.downloadUrl, new DownloadState(1, 0f));
        TaskExecutor.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                download(request);
            }
        });
    }

    /**
     * Runs on the executor thread; the apk path is cache/ssp_download/digest(key).apk, so
     * downloading the same key again overwrites the earlier file.
     */
    public void download(AdRequest request) {
        String key = request.getKey();
        Context context = AppContext.context;
        File file = new File(new File(context.getCacheDir(), "ssp_download"), AdUtils.digest(key) + ".apk");
        HttpURLConnection connection = null;
        try {
            file.getParentFile().mkdirs();
            connection = HttpClient2.openConnection(20000, request.downloadUrl, null);
            int length = connection.getContentLength();
            try (InputStream in = connection.getInputStream();
                 FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long total = 0;
                int n;
                int lastPercent = 0;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    total += n;
                    // The long arithmetic avoids overflow; with length 819200 the first 8192-byte
                    // read gives 1, and an unknown length (-1) keeps every percent at 0 so no
                    // progress states are sent.
                    int percent = length > 0 ? (int) (total * 100 / length) : 0;
                    // Only a higher percent is published, giving at most 100 progress updates per
                    // download.
                    if (percent > lastPercent) {
                        lastPercent = percent;
                        updateState(key, request.downloadUrl, new DownloadState(1, percent));
                    }
                }
            }
            // State 5 carries the file path and package name, which removeDownload and the package
            // lookup rely on; the install starts only after it is published.
            DownloadState done = new DownloadState(5, 100f);
            done.filePath = file.getAbsolutePath();
            done.packageName = request.packageName;
            updateState(key, request.downloadUrl, done);
            install(context, file);
        } catch (Exception e) {
            Logger.error("ssp_download", "download " + request.downloadUrl, e);
            // Any failure, from connecting to writing the file, ends as state 6 with zero
            // progress.
            updateState(key, request.downloadUrl, new DownloadState(6, 0f));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static void install(Context context, File apk) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The installer reads the apk from the app's cache through the provider; a file URI
            // cannot leave the app on Android 7 and later.
            Uri uri = Build.VERSION.SDK_INT >= 24
                    ? FileProvider.getUriForFile(context, context.getPackageName() + ".ssp.fileprovider", apk)
                    : Uri.fromFile(apk);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is needed to start an activity from a non-Activity context; the grant lets
            // the installer read the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            // An install that cannot start is only logged; the key's state stays 5.
            Logger.error("ssp_download", "install " + apk, e);
        }
    }

    /** Deletes the downloaded apk of the key. */
    public static void removeDownload(DownloadManager manager, String key) {
        DownloadState state = manager.getState(key);
        if (state != null && state.filePath != null) {
            // Only a state that holds a file path, which in this code is state 5, leads to a
            // deletion; the state itself stays in the map.
            new File(state.filePath).delete();
        }
    }

    /** The records of downloads whose install is still to be reported. */
    public static final class RecordStore {
        public final HashMap<String, AdRequest> records = new HashMap<>();

        public synchronized void put(AdRequest request) {
            // A later put for the same key replaces the earlier record.
            records.put(request.getKey(), request);
        }

        /**
         * Linear scan that returns the first match in hash order when several records share a
         * package; a null package name never matches.
         */
        public synchronized AdRequest findByPackage(String packageName) {
            for (AdRequest request : records.values()) {
                if (packageName != null && packageName.equals(request.packageName)) {
                    return request;
                }
            }
            return null;
        }

        public synchronized void remove(String key) {
            records.remove(key);
        }
    }
}
