/* Stand-in for the Amazon Publisher Services SDK (com.amazon.device.ads), written for this project: only what the adapter calls. */
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.TreeMap;

/**
 * A bid request for one slot. It fills when the slot is non-empty and its size is a full-screen
 * one or has a width and a height; its response carries the app key, the request and the consent status.
 */
public class DTBAdRequest {
    private DTBAdSize size;
    private final Map<String, String> targets = new TreeMap<>();

    /**
     * Only the first size is kept and an empty call clears it, whereas the real request bids on
     * every size it is given.
     */
    public void setSizes(DTBAdSize... sizes) {
        size = sizes.length == 0 ? null : sizes[0];
    }

    public void putCustomTarget(String key, String value) {
        targets.put(key, value);
    }

    public void loadAd(DTBAdCallback callback) {
        String consent = AdRegistration.consentStatus == null ? "" : String.valueOf(AdRegistration.consentStatus);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (size == null || size.slotUUID == null || size.slotUUID.isEmpty()) {
                callback.onFailure(new AdError("No fill: no slot"));
            } else if (!(size instanceof DTBAdSize.DTBInterstitialAdSize) && (size.width <= 0 || size.height <= 0)) {
                callback.onFailure(new AdError("Invalid size " + size.describe() + " for " + size.slotUUID));
            } else {
                callback.onSuccess(new DTBAdResponse(AdRegistration.appKey + "/" + size.slotUUID + "/" + size.describe() + "/" + targets + "/" + consent));
            }
        });
    }
}
