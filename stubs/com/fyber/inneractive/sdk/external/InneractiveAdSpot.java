/* Stand-in for the Fyber SDK (com.fyber.inneractive.sdk.external), written for this project: only what the adapter calls. */
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;

/**
 * An ad spot: it fills a request for a non-empty spot id, and its unit controller shows the ad.
 * Ready from its fill until it is destroyed.
 */
public class InneractiveAdSpot {
    /** Hears a request's result. */
    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode);
    }

    private RequestListener requestListener;
    private InneractiveUnitController unitController;
    private String mediationName;
    private String mediationVersion;
    private boolean ready;

    InneractiveAdSpot() {
    }

    public void setRequestListener(RequestListener listener) {
        requestListener = listener;
    }

    public void addUnitController(InneractiveUnitController controller) {
        controller.spot = this;
        unitController = controller;
    }

    public InneractiveUnitController getSelectedUnitController() {
        return unitController;
    }

    public String getMediationName() {
        return mediationName;
    }

    public void setMediationName(String name) {
        mediationName = name;
    }

    public String getMediationVersion() {
        return mediationVersion;
    }

    public void setMediationVersion(String version) {
        mediationVersion = version;
    }

    public void requestAd(InneractiveAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Fills any non-empty spot id at once without a network request; the Fyber SDK fetches
            // an ad and can fail for other reasons than an empty id.
            ready = request.spotId != null && !request.spotId.isEmpty();
            if (ready) {
                requestListener.onInneractiveSuccessfulAdRequest(this);
            } else {
                requestListener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.NO_FILL);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void destroy() {
        ready = false;
    }
}
