/*
 * Joins two concurrent results, an ad load and a bid, and decides which one is delivered. Each
 * source stores its fields and then calls finish; the counter starts at 2, so only the second call
 * decides. A loaded ad wins outright when there is no successful bid and competes on price when it
 * takes part in bidding; otherwise the bid wins, is submitted to the listener as an AdRequestTask,
 * and the ad gets a loss notice. With no ad and no usable bid, the listener gets an error, and
 * every outcome is reported to EventReporter.
 */
package com.norvabex.sspsdk.internal;

import com.norvabex.sspsdk.QyAdSlot;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Waits for both the ad load and the bid, then delivers the winner to the listener
 * and reports the win/loss/error result.
 */
public final class AdLoadFinisher {
    // Results still to arrive before finishing.
    public final AtomicInteger pendingCount;

    public final AdLoadRequest env;

    // Result for adLoad.
    // 请求广告结果.
    public AdData adData;
    public CallbackType callback;
    // bid from bidding request.
    public AdBid adBid;

    // final load result.
    public int resultState = -1;
    // result reason.
    public int reasonCode = -1;

    public boolean bidSuccess = false;

    // error message.
    public String errorMsg;
    // error code.
    public int errorCode;

    public String adId;
    public QyAdSlot adSlot;
    public int adType;

    public AdLoadFinisher(AdLoadRequest env) {
        this.env = env;
        pendingCount = new AtomicInteger(2);
    }

    public final void finish() {
        // decrementAndGet is atomic, so exactly one caller reaches zero, and fields written before
        // a caller's own finish are visible to the deciding thread; extra calls push the count
        // below zero and decide nothing.
        if (pendingCount.decrementAndGet() == 0) {
            if (adData == null) {
                // no ad loaded.
                String finalErrorMsg = errorMsg;
                // No ad but a successful bid: the bid is delivered and the outcome is recorded as
                // LOSS with reason ERROR_REQ_I.
                if (bidSuccess && adBid != null) {
                    resultState = LOSS;
                    reasonCode = ERROR_REQ_I;
                    adBid.adId = adId;
                    env.listener.submit(new AdRequestTask(adBid, callback));
                } else {
                    // Neither result is usable, so the listener gets the stored error code and
                    // message.
                    resultState = ERROR;
                    reasonCode = bidSuccess ? ERROR_REQ_I : ERROR_PRIORITY_COMPARE_FAIL;
                    env.listener.onError(errorCode, finalErrorMsg);
                }
            } else {
                if (adBid != null && bidSuccess) {
                    // biddingType 0 means the loaded ad does not compete on price, so a successful
                    // bid always takes over and inherits the ad's priority.
                    if (adData.biddingType == 0) {
                        final int priority = adData.priority;
                        reasonCode = ERROR_PRIORITY_COMPARE_FAIL;
                        resultState = LOSS;
                        adBid.priority = priority;
                        adBid.adId = adId;
                        env.listener.submit(new AdRequestTask(adBid, callback));
                        HashMap<String, Object> winLossMap = new HashMap<>();
                        winLossMap.put("price", adBid.price);
                        winLossMap.put("adnId", adBid.adnId);
                        adData.notifyLoss(winLossMap);
                    } else {
                        HashMap<String, Object> winLossMap = new HashMap<>();
                        winLossMap.put("price", adBid.price);
                        winLossMap.put("adnId", adBid.adnId);
                        int recodeReason = ERROR_PRIORITY_COMPARE_SUCCESS;
                        // Ties go to the loaded ad. Example: an ad price of 12.0 against a bid of
                        // 10.5 gives WIN; 9.0 against the same bid gives LOSS, and the bid is
                        // submitted with the ad's priority.
                        if (Double.compare(adData.getPrice(), adBid.price) >= 0) {
                            resultState = WIN;
                            recodeReason = ERROR_PRIORITY_COMPARE_SUCCESS;
                            adData.notifyWin(winLossMap);
                            AdCompleteHelper.complete(env.slot, adData, env.context, env.listener);
                        } else {
                            // the bid price is higher than the loaded ad's price.
                            resultState = LOSS;
                            final int localPriority = adData.priority;
                            adBid.priority = localPriority;
                            adBid.adId = adId;
                            env.listener.submit(new AdRequestTask(adBid, callback));
                            adData.notifyLoss(winLossMap);
                        }
                        reasonCode = recodeReason;
                    }
                } else {
                    // bidding not success or null.
                    boolean isPara_doBidding = bidSuccess;
                    resultState = WIN;
                    reasonCode = isPara_doBidding ? ERROR_REQ_I : ERROR_PRIORITY_COMPARE_FAIL;
                    AdCompleteHelper.complete(env.slot, adData, env.context, env.listener);
                }
            }
            if (resultState != -1) {
                // keep the unused bid in the cache.
                if (resultState != LOSS) {
                    if (adBid != null) {
                        AdCacheManager.getInstance().cache.put(adBid.slotId, adBid);
                    }
                }

                // Builds semicolon-terminated key:value pairs; the fixed locale keeps the
                // one-decimal price, such as 12.3, formatted the same on every device.
                StringBuilder eventInfo = new StringBuilder();
                eventInfo.append("reason:").append(reasonCode).append(";");
                if (adSlot != null) {
                    eventInfo.append("azId:").append(adSlot.getCodeId()).append(";")
                            .append("adt:").append(AdUtils.toRequestMode(adType)).append(";");
                }
                if (adData != null) {
                    eventInfo.append("impi:").append(adData.impressionId).append(";")
                            .append("np:")
                            .append(String.format(Locale.CHINA, "%.1f", adData.getPrice()))
                            .append(";")
                            .append("no:").append(adData.number).append(";")
                            .append("nName:").append(adData.adName).append(";");
                }
                if (adBid != null) {
                    eventInfo.append(adBid.getInfo());
                }
                // Event codes 57, 58 and 59 follow WIN, LOSS and ERROR.
                if (resultState == WIN) {
                    EventReporter.getInstance().reportBiddingResult(57, adData, adId, "", eventInfo.toString());
                } else if (resultState == LOSS) {
                    EventReporter.getInstance().reportBiddingResult(58, adData, adId, "", eventInfo.toString());
                } else if (resultState == ERROR) {
                    EventReporter.getInstance().reportBiddingResult(59, adData, adId, "", eventInfo.toString());
                }
            }
        }
    }

    /**
     * Outcome values held in resultState, where -1 means undecided.
     */
    private static final int WIN = 1;
    private static final int LOSS = 2;
    private static final int ERROR = 3;

    /**
     * Reason values held in reasonCode, separate from the outcome values even where the numbers
     * match.
     */
    private static final int ERROR_PRIORITY_COMPARE_SUCCESS = 1;
    private static final int ERROR_PRIORITY_COMPARE_FAIL = 2;
    private static final int ERROR_REQ_I = 3;
}
