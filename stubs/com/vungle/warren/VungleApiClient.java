/* Stand-in for the Vungle SDK (com.vungle.warren), written for this project: only what the adapter calls. */
package com.vungle.warren;

public final class VungleApiClient {
    /**
     * The real enum lists more wrapper frameworks than this one.
     */
    public enum WrapperFramework { vunglehbs }

    private VungleApiClient() {
    }
}
