/* Stand-in for the Vungle SDK (com.vungle.warren), written for this project: only what the adapter calls. */
package com.vungle.warren;

import android.widget.FrameLayout;

/** A banner's view: made visible, it starts and is viewed; a tap on it is a click. */
public class VungleBanner extends FrameLayout {
    private final String id;
    private final PlayAdCallback callback;
    private boolean started;
    private boolean destroyed;

    VungleBanner(String id, PlayAdCallback callback) {
        super(Vungle.context);
        this.id = id;
        this.callback = callback;
        setOnClickListener(v -> callback.onAdClick(id));
    }

    public void setAdVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
        if (visible && !started && !destroyed) {
            started = true;
            Vungle.MAIN.post(() -> {
                callback.onAdStart(id);
                callback.onAdViewed(id);
            });
        }
    }

    public void destroyAd() {
        destroyed = true;
    }
}
