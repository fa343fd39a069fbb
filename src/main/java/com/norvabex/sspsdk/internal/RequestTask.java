/*
 * Wraps one HttpClient.execute call for an HttpRequest as a Runnable, so it can be handed to an
 * executor.
 */
package com.norvabex.sspsdk.internal;

public final class RequestTask implements Runnable {
    public final HttpClient client;
    public final HttpRequest request;

    public RequestTask(HttpClient client, HttpRequest request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public void run() {
        client.execute(request);
    }
}
