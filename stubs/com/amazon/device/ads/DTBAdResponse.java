/* Stand-in for the Amazon Publisher Services SDK (com.amazon.device.ads), written for this project: only what the adapter calls. */
package com.amazon.device.ads;

/** A bid request's response: what was bid on, as the request described it. */
public class DTBAdResponse {
    final String bid;

    DTBAdResponse(String bid) {
        this.bid = bid;
    }
}
