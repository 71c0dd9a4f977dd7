/* Stand-in for the AdMob SDK (com.google.android.gms.ads.initialization), written for this project: only what the adapter calls. */
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    State getInitializationState();

    String getDescription();

    enum State { NOT_READY, READY }
}
