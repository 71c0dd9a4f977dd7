/* Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk), written for this project: only what the adapter calls. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** A loaded full-screen video; shown on the UI thread, it plays once: shown, completed, closed. */
public class TTFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;
    private boolean shown;

    TTFullScreenVideoAd() {
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("showFullScreenVideoAd must be called on the UI thread");
        }
        if (shown) {
            return;
        }
        shown = true;
        FullScreenVideoAdInteractionListener played = listener;
        // Reports show, completion and close at once with no video; Pangle reports them as the
        // video plays and is closed.
        new Handler(Looper.getMainLooper()).post(() -> {
            played.onAdShow();
            played.onVideoComplete();
            played.onAdClose();
        });
    }
}
