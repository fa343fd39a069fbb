/*
 * Passes a load result back to the AdLoader. On success the slot is reported as loaded; on failure
 * errMsg is formatted with the loader's slot id and retCode and reported with code 13.
 */
package com.norvabex.sspsdk.internal;

public final class AdRequestCallback implements ResultCallback {

    public final AdLoader loader;

    public final SlotResult slot;

    public AdRequestCallback(AdLoader loader, SlotResult slot) {
        this.loader = loader;
        this.slot = slot;
    }

    @Override
    public void onSuccess(Object obj) {
        Boolean result = (Boolean) obj;
        loader.callback.listener.onLoaded(slot);
    }

    @Override
    public void onError(int retCode, String errMsg) {
        String message = AdUtils.formatError(errMsg, loader.config.slotId, retCode);
        loader.callback.onError(13, message);
    }
}
