/* Stand-in for the Fyber SDK (com.fyber.inneractive.sdk.external), written for this project: only what the adapter calls. */
package com.fyber.inneractive.sdk.external;

import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Puts a banner spot's ad into a view; its impression fires when it is shown in a window. */
public class InneractiveAdViewUnitController extends InneractiveUnitController {
    private InneractiveAdViewEventsListener eventsListener;

    public void bindView(ViewGroup parent) {
        // Adds an empty frame; the Fyber SDK puts the rendered ad creative into the parent.
        parent.addView(new FrameLayout(parent.getContext()) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (eventsListener != null && spot.isReady()) {
                    post(() -> eventsListener.onAdImpression(spot));
                }
            }
        });
    }

    public void setEventsListener(InneractiveAdViewEventsListener listener) {
        eventsListener = listener;
    }
}
