/* Stand-in for the AdColony SDK (com.adcolony.sdk), written for this project: only what the adapter calls. */
package com.adcolony.sdk;

import android.widget.FrameLayout;

/** A banner: a plain view of its size's shape. */
public class AdColonyAdView extends FrameLayout {
    final AdColonyAdSize size;
    boolean destroyed;

    AdColonyAdView(AdColonyAdSize size) {
        super(AdColony.app);
        this.size = size;
    }

    public boolean destroy() {
        destroyed = true;
        return true;
    }
}
