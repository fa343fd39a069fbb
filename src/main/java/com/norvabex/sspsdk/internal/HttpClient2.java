/*
 * Opens an HTTP connection with one value as both connect and read timeout plus the SDK user
 * agent; extra headers are set after it and can replace it. The caller sends the request and
 * disconnects.
 */
package com.norvabex.sspsdk.internal;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public abstract class HttpClient2 {
    public static HttpURLConnection openConnection(int timeoutMs, String url, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setRequestProperty("User-Agent", DeviceInfo.INSTANCE.userAgent());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }
}
