/* Stand-in for the Fyber SDK (com.fyber.inneractive.sdk.external), written for this project: only what the adapter calls. */
package com.fyber.inneractive.sdk.external;

/** Hears that a full-screen ad's viewer has earned its reward. */
public interface InneractiveFullscreenAdRewardedListener {
    void onAdRewarded(InneractiveAdSpot spot);
}
