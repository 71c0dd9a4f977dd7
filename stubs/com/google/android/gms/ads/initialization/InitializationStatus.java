/* Stand-in for the AdMob SDK (com.google.android.gms.ads.initialization), written for this project: only what the adapter calls. */
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
