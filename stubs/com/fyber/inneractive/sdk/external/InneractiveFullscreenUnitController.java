/* Stand-in for the Fyber SDK (com.fyber.inneractive.sdk.external), written for this project: only what the adapter calls. */
package com.fyber.inneractive.sdk.external;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows a ready spot in an active Activity: its impression, its reward where a rewarded listener
 * is set, then its dismissal. A spot that is not ready, or a finishing Activity, is an error state.
 */
public class InneractiveFullscreenUnitController extends InneractiveUnitController {
    private InneractiveFullscreenVideoContentController contentController;
    private InneractiveFullscreenAdEventsListener eventsListener;
    private InneractiveFullscreenAdRewardedListener rewardedListener;

    public void addContentController(InneractiveFullscreenVideoContentController controller) {
        contentController = controller;
    }

    public InneractiveFullscreenAdEventsListener getEventsListener() {
        return eventsListener;
    }

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) {
        eventsListener = listener;
    }

    public void setRewardedListener(InneractiveFullscreenAdRewardedListener listener) {
        rewardedListener = listener;
    }

    public void show(Activity activity) {
        boolean ready = spot.isReady() && contentController != null;
        // Reports impression, reward and dismissal at once with nothing on screen; the Fyber SDK
        // opens a full-screen ad and reports dismissal only when the user closes it.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ready || activity.isFinishing()) {
                eventsListener.onAdEnteredErrorState(spot, new AdDisplayError(ready ? "Activity is finishing" : "Ad spot is not ready"));
                return;
            }
            eventsListener.onAdImpression(spot);
            if (rewardedListener != null) {
                rewardedListener.onAdRewarded(spot);
            }
            eventsListener.onAdDismissed(spot);
        });
    }
}
