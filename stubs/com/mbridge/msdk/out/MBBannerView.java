/* Stand-in for the Mintegral SDK (com.mbridge.msdk), written for this project: only what the adapter calls. */
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A banner: a view that fills with its creative when its unit id (or bid token) is non-empty, and
 * logs its impression once it is attached to a window. Released, it drops its creative.
 */
public class MBBannerView extends FrameLayout {
    private MBridgeIds ids;
    private String unitId;
    private BannerSize size;
    private BannerAdListener listener;
    private boolean loaded;
    private boolean impressed;

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize size, String placementId, String unitId) {
        this.size = size;
        this.ids = new MBridgeIds(placementId, unitId);
        this.unitId = unitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        fill(unitId, "unit '" + unitId + "'");
    }

    public void loadFromBid(String token) {
        fill(token, "bid token '" + token + "'");
    }

    private void fill(String id, String what) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (id == null || id.isEmpty()) {
                listener.onLoadFailed(ids, "No fill for " + what);
                return;
            }
            loaded = true;
            // The creative is a blank View here; the SDK renders the ad's content.
            addView(new View(getContext()));
            listener.onLoadSuccessed(ids);
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && !impressed) {
            impressed = true;
            new Handler(Looper.getMainLooper()).post(() -> listener.onLogImpression(ids));
        }
    }

    public void release() {
        loaded = false;
        removeAllViews();
    }
}
