/* Stand-in for the Tapjoy SDK (com.tapjoy), written for this project: only what the adapter calls. */
package com.tapjoy;

public final class TapjoyConnectFlag {
    public static final int CONNECT_FLAG_DEFAULTS = 0;

    private TapjoyConnectFlag() {
    }
}
