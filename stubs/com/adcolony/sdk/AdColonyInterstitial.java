/* Stand-in for the AdColony SDK (com.adcolony.sdk), written for this project: only what the adapter calls. */
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

/** A loaded full-screen ad; shown, it opens, rewards a rewarded zone's viewer, then closes. */
public class AdColonyInterstitial {
    private final AdColonyInterstitialListener listener;
    private final boolean rewarded;
    private boolean shown;

    AdColonyInterstitial(AdColonyInterstitialListener listener, boolean rewarded) {
        this.listener = listener;
        this.rewarded = rewarded;
    }

    /** An ad plays once: after its show it has expired. */
    public boolean isExpired() {
        return shown;
    }

    public boolean show() {
        if (shown) {
            return false;
        }
        shown = true;
        // This opens, rewards and closes at once without displaying anything. The real SDK opens a
        // full-screen activity.
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onOpened(this);
            if (rewarded) {
                AdColony.reward(10);
            }
            listener.onClosed(this);
        });
        return true;
    }
}
