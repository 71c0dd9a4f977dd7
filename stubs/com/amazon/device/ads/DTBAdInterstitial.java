/* Stand-in for the Amazon Publisher Services SDK (com.amazon.device.ads), written for this project: only what the adapter calls. */
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** A full-screen ad fetched from a bid info; shown, it opens, fires its impression, then closes. */
public class DTBAdInterstitial {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final FrameLayout view;
    private final DTBAdInterstitialListener listener;
    private boolean loaded;

    public DTBAdInterstitial(Context context, DTBAdInterstitialListener listener) {
        this.view = new FrameLayout(context);
        this.listener = listener;
    }

    public void fetchAd(String bidInfo) {
        main.post(() -> {
            loaded = bidInfo != null && !bidInfo.isEmpty();
            if (loaded) {
                listener.onAdLoaded(view);
            } else {
                listener.onAdFailed(view);
            }
        });
    }

    /**
     * Here open, impression and close all fire in one posted task, with nothing on screen and no
     * click. The real interstitial opens a full-screen view and reports close only when the user
     * dismisses it.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        main.post(() -> {
            listener.onAdOpen(view);
            listener.onImpressionFired(view);
            listener.onAdClosed(view);
        });
    }
}
