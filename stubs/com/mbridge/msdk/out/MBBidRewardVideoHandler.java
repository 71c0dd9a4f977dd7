/* Stand-in for the Mintegral SDK (com.mbridge.msdk), written for this project: only what the adapter calls. */
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A rewarded video won by a bid: it fills from a non-empty bid token; shown, it plays its whole life once. */
public class MBBidRewardVideoHandler {
    private final MBridgeIds ids;
    private RewardVideoListener listener;
    private boolean ready;

    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void loadFromBid(String token) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token == null || token.isEmpty()) {
                listener.onVideoLoadFail(ids, "No fill for bid token '" + token + "'");
                return;
            }
            listener.onLoadSuccess(ids);
            ready = true;
            listener.onVideoLoadSuccess(ids);
        });
    }

    public boolean isBidReady() {
        return ready;
    }

    /**
     * The whole life fires at once with a fixed reward; the SDK plays the video and reports the
     * unit's reward on close.
     */
    public void showFromBid() {
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdShow(ids);
            listener.onVideoComplete(ids);
            listener.onAdClose(ids, new RewardInfo("coins", "3"));
        });
    }
}
