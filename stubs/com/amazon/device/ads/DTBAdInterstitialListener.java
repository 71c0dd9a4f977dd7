/* Stand-in for the Amazon Publisher Services SDK (com.amazon.device.ads), written for this project: only what the adapter calls. */
package com.amazon.device.ads;

import android.view.View;

/** Hears a fetched ad's life. */
public interface DTBAdInterstitialListener {
    void onAdLoaded(View view);

    void onAdFailed(View view);

    void onAdOpen(View view);

    void onImpressionFired(View view);

    void onAdClicked(View view);

    void onAdLeftApplication(View view);

    void onAdClosed(View view);
}
