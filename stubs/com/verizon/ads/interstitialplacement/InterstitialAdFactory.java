/* Stand-in for the Yahoo SDK (com.verizon.ads), written for this project: only what the adapter calls. */
package com.verizon.ads.interstitialplacement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.verizon.ads.ErrorInfo;
import com.verizon.ads.VASAds;

/** Loads interstitials of a placement: filled when the SDK is initialized and its id is non-empty. */
public class InterstitialAdFactory {
    public interface InterstitialAdFactoryListener {
        void onLoaded(InterstitialAdFactory factory, InterstitialAd ad);

        void onError(InterstitialAdFactory factory, ErrorInfo errorInfo);
    }

    private final String placementId;
    private final InterstitialAdFactoryListener listener;

    public InterstitialAdFactory(Context context, String placementId, InterstitialAdFactoryListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load(InterstitialAd.InterstitialAdListener adListener) {
        // Fill here needs only init and a non-empty id, with no network request; the real factory
        // asks the ad server.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!VASAds.isInitialized()) {
                listener.onError(this, new ErrorInfo("Not initialized", 1));
            } else if (placementId == null || placementId.isEmpty()) {
                listener.onError(this, new ErrorInfo("No fill", 2));
            } else {
                listener.onLoaded(this, new InterstitialAd(placementId, adListener));
            }
        });
    }
}
