/* Stand-in for the Amazon Publisher Services SDK (com.amazon.device.ads), written for this project: only what the adapter calls. */
package com.amazon.device.ads;

/** Hears a bid request's result. */
public interface DTBAdCallback {
    void onSuccess(DTBAdResponse response);

    void onFailure(AdError error);
}
