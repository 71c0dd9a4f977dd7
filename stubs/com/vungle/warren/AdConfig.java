/* Stand-in for the Vungle SDK (com.vungle.warren), written for this project: only what the adapter calls. */
package com.vungle.warren;

public class AdConfig {
    /**
     * The real enum has more sizes than these three.
     */
    public enum AdSize { BANNER, VUNGLE_MREC, BANNER_LEADERBOARD }
}
