/* Stand-in for the IronSource SDK (com.ironsource.mediationsdk), written for this project: only what the adapter calls. */
package com.ironsource.mediationsdk.utils;

public final class IronSourceUtils {
    private IronSourceUtils() {
    }

    /**
     * Fixed here; the SDK reports its own version.
     */
    public static String getSDKVersion() {
        return "7.3.0";
    }
}
