/* Stand-in for the Fyber SDK (com.fyber.inneractive.sdk.external), written for this project: only what the adapter calls. */
package com.fyber.inneractive.sdk.external;

/** Makes ad spots. */
public final class InneractiveAdSpotManager {
    private static final InneractiveAdSpotManager INSTANCE = new InneractiveAdSpotManager();

    private InneractiveAdSpotManager() {
    }

    public static InneractiveAdSpotManager get() {
        return INSTANCE;
    }

    public InneractiveAdSpot createSpot() {
        return new InneractiveAdSpot();
    }
}
