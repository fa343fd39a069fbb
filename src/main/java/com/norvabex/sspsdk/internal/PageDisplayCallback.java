/*
 * Callback fired once a page has been displayed.
 */
package com.norvabex.sspsdk.internal;

public interface PageDisplayCallback {
    void onPageDisplayed();
}
