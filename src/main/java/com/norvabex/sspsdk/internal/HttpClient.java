/*
 * Sends HTTP requests: one try per timeout (then per backup timeout) until the server answers;
 * the body goes to the request's parser, the result to its callback.
 */
package com.norvabex.sspsdk.internal;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public final class HttpClient {
    public static final HttpClient instance = new HttpClient();

    public static HttpClient getInstance() {
        return instance;
    }

    /**
     * Tries each timeout in order, then the backup timeouts; only an exception moves on, so any
     * answer, even a 500, ends the loop. Timeouts {10000} with backup {5000, 5000} allow three
     * tries.
     */
    public HttpResult execute(HttpRequest request) {
        HttpResult result = new HttpResult(0, 0);
        Exception failure = null;
        int[] timeouts = request.timeouts != null ? request.timeouts : new int[]{10000};
        int[] backup = request.backupTimeouts != null ? request.backupTimeouts : new int[0];
        // An empty (non-null) timeouts array with no backups makes no try, so the callback gets
        // onError(0, "http 0").
        for (int i = 0; i < timeouts.length + backup.length; i++) {
            int timeout = i < timeouts.length ? timeouts[i] : backup[i - timeouts.length];
            try {
                send(request, timeout, result);
                // Clearing the failure means only the last attempt's exception counts.
                failure = null;
                break;
            } catch (Exception e) {
                failure = e;
            }
        }
        if (failure != null) {
            Logger.error("ssp_http", request.fullUrl(), failure);
            if (request.callback != null) {
                // Network failures report code 1; the returned result keeps a status code when the
                // exception came after the response code was read.
                request.callback.onError(1, String.valueOf(failure.getMessage()));
            }
            return result;
        }
        // The parser sees the body before the callback runs, and only for a 2xx status.
        if (request.parser != null && result.statusCode / 100 == 2) {
            request.parser.parse(result.body);
        }
        if (request.callback != null) {
            if (result.statusCode / 100 == 2) {
                request.callback.onSuccess(result);
            } else {
                request.callback.onError(result.statusCode, "http " + result.statusCode);
            }
        }
        return result;
    }

    public static void send(HttpRequest request, int timeout, HttpResult result) throws Exception {
        HttpURLConnection connection = HttpClient2.openConnection(timeout, request.fullUrl(), null);
        try {
            connection.setRequestMethod(request.method);
            // A GET carries its payload in fullUrl, so only other methods write it as a form body.
            if (!"GET".equals(request.method) && request.payload != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(request.payload.getBytes("UTF-8"));
                out.close();
            }
            result.statusCode = connection.getResponseCode();
            // Bodies of statuses 400 and up come from the error stream, which may be null; the
            // body is then the empty string.
            InputStream in = result.statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            result.body = body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
