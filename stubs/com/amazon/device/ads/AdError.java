/* Stand-in for the Amazon Publisher Services SDK (com.amazon.device.ads), written for this project: only what the adapter calls. */
package com.amazon.device.ads;

/** Why a bid request failed. */
public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError(" + message + ")";
    }
}
