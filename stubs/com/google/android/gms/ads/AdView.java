/* Stand-in for the AdMob SDK (com.google.android.gms.ads), written for this project: only what the adapter calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** A banner: a plain view that fills when its unit id is non-empty; made visible, it counts an impression. */
public class AdView extends FrameLayout {
    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;
    private boolean loaded;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (loaded && !destroyed && adListener != null) {
                adListener.onAdClicked();
            }
        });
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String unitId) {
        adUnitId = unitId;
    }

    public void loadAd(AdRequest request) {
        // Fills any non-empty unit id at once; the Google Mobile Ads SDK fetches an ad over the
        // network and can fail for other reasons.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                adListener.onAdFailedToLoad(new LoadAdError(3, "No fill for an empty ad unit id"));
            } else {
                loaded = true;
                adListener.onAdLoaded();
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE && loaded && !destroyed && adListener != null) {
            new Handler(Looper.getMainLooper()).post(adListener::onAdImpression);
        }
    }

    public void destroy() {
        destroyed = true;
    }
}
