/* Stand-in for the AppLovin SDK (com.applovin.sdk), written for this project: only what the adapter calls. */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {
    /** The error code of a zone with no ad. */
    static final int NO_FILL = 204;

    AppLovinAdService() {
    }

    /** Fills when the zone id is non-empty, else fails with NO_FILL. */
    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        // Any non-empty zone fills here with no network request, unlike the real ad service.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (zoneId == null || zoneId.isEmpty()) {
                listener.failedToReceiveAd(NO_FILL);
            } else {
                listener.adReceived(new AppLovinAd());
            }
        });
    }
}
