/* Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk), written for this project: only what the adapter calls. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.core.bannerexpress.BannerExpressView;

import java.util.Collections;
import java.util.List;

/** Loads ads: after a successful init a slot with a non-empty code id fills; otherwise onError. */
public final class TTAdNative {
    private static final int NO_FILL = 20001;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    /** The ad is handed over first, its video cached after. */
    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        // Fill depends only on TTAdSdk.request, that is on init success and a non-empty code id,
        // never on a network response as in the real SDK.
        boolean fill = TTAdSdk.request(slot);
        main.post(() -> {
            if (!fill) {
                listener.onError(NO_FILL, "no ad for slot");
                return;
            }
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
            main.post(listener::onFullScreenVideoCached);
        });
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        boolean fill = TTAdSdk.request(slot);
        main.post(() -> {
            if (!fill) {
                listener.onError(NO_FILL, "no ad for slot");
                return;
            }
            listener.onRewardVideoAdLoad(new TTRewardVideoAd());
            main.post(listener::onRewardVideoCached);
        });
    }

    /** A banner of the accepted size, to be rendered. */
    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        boolean fill = TTAdSdk.request(slot);
        main.post(() -> {
            if (!fill) {
                listener.onError(NO_FILL, "no ad for slot");
                return;
            }
            listener.onNativeExpressAdLoad(Collections.<TTNativeExpressAd>singletonList(
                    new BannerExpressView(context, slot.width, slot.height)));
        });
    }
}
