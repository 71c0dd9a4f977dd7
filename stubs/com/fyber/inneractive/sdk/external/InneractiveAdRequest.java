/* Stand-in for the Fyber SDK (com.fyber.inneractive.sdk.external), written for this project: only what the adapter calls. */
package com.fyber.inneractive.sdk.external;

/** A request for an ad of one spot. */
public class InneractiveAdRequest {
    final String spotId;

    public InneractiveAdRequest(String spotId) {
        this.spotId = spotId;
    }
}
