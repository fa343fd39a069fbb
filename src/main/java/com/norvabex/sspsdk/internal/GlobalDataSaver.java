/*
 * Hands the provider's global data to the static saveGlobalData call with 1 as the first argument;
 * any Throwable is logged and swallowed, so the running thread continues.
 */
package com.norvabex.sspsdk.internal;

import com.norvabex.cupid.Cupid;

public final class GlobalDataSaver implements Runnable {
    public final AdData dataProvider;

    public GlobalDataSaver(AdData dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public void run() {
        try {
            Cupid.saveGlobalData(1, dataProvider.getGlobalData());
        } catch (Throwable th) {
            Logger.error("ssp_sdk", "saveGlobalData: ", th);
        }
    }
}
