/* Stand-in for the Tapjoy SDK (com.tapjoy), written for this project: only what the adapter calls. */
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
