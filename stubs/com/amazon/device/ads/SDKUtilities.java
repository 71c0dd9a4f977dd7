/* Stand-in for the Amazon Publisher Services SDK (com.amazon.device.ads), written for this project: only what the adapter calls. */
package com.amazon.device.ads;

/** Reads a bid response. */
public final class SDKUtilities {
    private SDKUtilities() {
    }

    /** The price point of a response, empty when there is none. */
    public static String getPricePoint(DTBAdResponse response) {
        return response == null ? "" : "pp:" + response.bid;
    }

    /** What fetches the ad a response won. */
    public static String getBidInfo(DTBAdResponse response) {
        return response == null ? "" : "bidinfo:" + response.bid;
    }
}
