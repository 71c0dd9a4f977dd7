/* Stand-in for the Tapjoy SDK (com.tapjoy), written for this project: only what the adapter calls. */
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

/**
 * A placement: a non-empty name gets content, an empty one a request failure. Shown, its content
 * plays once: shown, its video (to a video listener) from start to completion, dismissed.
 */
public class TJPlacement {
    private static final int NO_CONTENT = 204;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String name;
    private final TJPlacementListener listener;
    private String mediationName;
    private String adapterVersion;
    private HashMap<String, String> auctionData;
    private TJPlacementVideoListener videoListener;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getMediationName() {
        return mediationName;
    }

    public void setMediationName(String mediationName) {
        this.mediationName = mediationName;
    }

    public String getAdapterVersion() {
        return adapterVersion;
    }

    public void setAdapterVersion(String adapterVersion) {
        this.adapterVersion = adapterVersion;
    }

    public HashMap<String, String> getAuctionData() {
        return auctionData;
    }

    public void setAuctionData(HashMap<String, String> auctionData) {
        this.auctionData = auctionData;
    }

    public TJPlacementVideoListener getVideoListener() {
        return videoListener;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /** Logs the request with what it carries, then reports its result. */
    public void requestContent() {
        Log.d("Tapjoy", "request " + name + " mediation=" + mediationName + "/" + adapterVersion
                + " auction=" + auctionData);
        main.post(() -> {
            if (name == null || name.isEmpty()) {
                listener.onRequestFailure(this, new TJError(NO_CONTENT, "No content for placement"));
                return;
            }
            listener.onRequestSuccess(this);
            contentReady = true;
            listener.onContentReady(this);
        });
    }

    public boolean isContentReady() {
        return contentReady;
    }

    /**
     * Shown, its video started and completed, and dismissed all fire in one post with nothing on
     * screen; the SDK displays the content and reports dismissal only when the user closes it.
     */
    public void showContent() {
        if (!contentReady) {
            return;
        }
        contentReady = false;
        main.post(() -> {
            listener.onContentShow(this);
            if (videoListener != null) {
                videoListener.onVideoStart(this);
                videoListener.onVideoComplete(this);
            }
            listener.onContentDismiss(this);
        });
    }
}
