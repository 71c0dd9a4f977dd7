/* Stand-in for the Tapjoy SDK (com.tapjoy), written for this project: only what the adapter calls. */
package com.tapjoy;

public interface TJPlacementVideoListener {
    void onVideoStart(TJPlacement placement);

    void onVideoError(TJPlacement placement, String message);

    void onVideoComplete(TJPlacement placement);
}
