/* Stand-in for the Amazon Publisher Services SDK (com.amazon.device.ads), written for this project: only what the adapter calls. */
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** A banner fetched from a bid info; its impression fires when it is shown in a window. */
public class DTBAdView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final DTBAdBannerListener listener;
    private boolean loaded;

    public DTBAdView(Context context, DTBAdBannerListener listener) {
        super(context);
        this.listener = listener;
    }

    public void fetchAd(String bidInfo) {
        main.post(() -> {
            loaded = bidInfo != null && !bidInfo.isEmpty();
            if (loaded) {
                listener.onAdLoaded(this);
            } else {
                listener.onAdFailed(this);
            }
        });
    }

    public void destroy() {
        loaded = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) {
            main.post(() -> listener.onImpressionFired(this));
        }
    }
}
