/* Stand-in for the Vungle SDK (com.vungle.warren), written for this project: only what the adapter calls. */
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface InitCallback {
    void onSuccess();

    void onError(VungleException exception);

    void onAutoCacheAdAvailable(String placementId);
}
