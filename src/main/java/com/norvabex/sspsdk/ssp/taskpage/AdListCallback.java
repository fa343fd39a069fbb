/*
 * Receives the ads loaded for the task page.
 */
package com.norvabex.sspsdk.ssp.taskpage;

import java.util.List;

public interface AdListCallback {
    void onAdsLoaded(List ads);
}
