/* Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk), written for this project: only what the adapter calls. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** A loaded rewarded video; shown on the UI thread, it plays once: shown, completed, rewarded, closed. */
public class TTRewardVideoAd {
    private RewardAdInteractionListener listener;
    private boolean shown;

    TTRewardVideoAd() {
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg);

        void onSkippedVideo();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("showRewardVideoAd must be called on the UI thread");
        }
        if (shown) {
            return;
        }
        shown = true;
        RewardAdInteractionListener played = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            played.onAdShow();
            played.onVideoComplete();
            // A fixed reward of 20 coins on every show; Pangle reports the reward set for the slot
            // once the viewer earns it.
            played.onRewardVerify(true, 20, "coins", 0, null);
            played.onAdClose();
        });
    }
}
