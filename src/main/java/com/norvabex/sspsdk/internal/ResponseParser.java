/*
 * Reads a splash pre-request's answer into the local creative cache.
 */
package com.norvabex.sspsdk.internal;

public final class ResponseParser {
    public ObjectList parse(String body) {
        return SplashAdProvider.parsePreloadCreatives(body);
    }
}
