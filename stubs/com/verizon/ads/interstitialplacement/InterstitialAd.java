/* Stand-in for the Yahoo SDK (com.verizon.ads), written for this project: only what the adapter calls. */
package com.verizon.ads.interstitialplacement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.verizon.ads.ErrorInfo;

import java.util.Map;

/** A loaded interstitial; shown, its video plays to completion, then it closes. */
public class InterstitialAd {
    public interface InterstitialAdListener {
        void onError(InterstitialAd ad, ErrorInfo errorInfo);

        void onShown(InterstitialAd ad);

        void onClosed(InterstitialAd ad);

        void onClicked(InterstitialAd ad);

        void onAdLeftApplication(InterstitialAd ad);

        void onEvent(InterstitialAd ad, String source, String eventId, Map<String, Object> arguments);
    }

    private final String placementId;
    private final InterstitialAdListener listener;
    private boolean destroyed;

    InterstitialAd(String placementId, InterstitialAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void show(Context context) {
        // Fires shown, impression, video complete and closed at once, opening no screen; the real
        // ad opens a full-screen activity.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                listener.onError(this, new ErrorInfo("Ad destroyed", 3));
                return;
            }
            listener.onShown(this);
            listener.onEvent(this, placementId, "adImpression", null);
            listener.onEvent(this, placementId, "onVideoComplete", null);
            listener.onClosed(this);
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
