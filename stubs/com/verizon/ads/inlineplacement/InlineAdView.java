/* Stand-in for the Yahoo SDK (com.verizon.ads), written for this project: only what the adapter calls. */
package com.verizon.ads.inlineplacement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.verizon.ads.ErrorInfo;

import java.util.Map;

/** An inline ad's view: made visible, it records its impression; a tap on it is a click. */
public class InlineAdView extends FrameLayout {
    public interface InlineAdListener {
        void onError(InlineAdView view, ErrorInfo errorInfo);

        void onResized(InlineAdView view);

        void onExpanded(InlineAdView view);

        void onCollapsed(InlineAdView view);

        void onClicked(InlineAdView view);

        void onAdLeftApplication(InlineAdView view);

        void onAdRefreshed(InlineAdView view);

        void onEvent(InlineAdView view, String source, String eventId, Map<String, Object> arguments);
    }

    final String placementId;
    final AdSize size;
    private final InlineAdListener listener;
    private boolean impressed;
    private boolean destroyed;

    InlineAdView(Context context, String placementId, AdSize size, InlineAdListener listener) {
        super(context);
        this.placementId = placementId;
        this.size = size;
        this.listener = listener;
        setOnClickListener(v -> listener.onClicked(this));
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE && !impressed && !destroyed) {
            impressed = true;
            new Handler(Looper.getMainLooper()).post(() -> listener.onEvent(this, placementId, "adImpression", null));
        }
    }

    /**
     * In this stub, destroy only sets a flag that blocks a later impression; the view keeps its
     * click listener, so a tap still reports a click. The SDK's own destroy releases the ad
     * instead.
     */
    public void destroy() {
        destroyed = true;
    }
}
