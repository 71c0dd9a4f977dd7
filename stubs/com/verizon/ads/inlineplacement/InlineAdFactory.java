/* Stand-in for the Yahoo SDK (com.verizon.ads), written for this project: only what the adapter calls. */
package com.verizon.ads.inlineplacement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.verizon.ads.ErrorInfo;
import com.verizon.ads.VASAds;

import java.util.List;

/** Loads inline views of a placement: filled when the SDK is initialized and its id is non-empty. */
public class InlineAdFactory {
    public interface InlineAdFactoryListener {
        void onLoaded(InlineAdFactory factory, InlineAdView view);

        void onError(InlineAdFactory factory, ErrorInfo errorInfo);
    }

    private final Context context;
    private final String placementId;
    private final List<AdSize> sizes;
    private final InlineAdFactoryListener listener;

    public InlineAdFactory(Context context, String placementId, List<AdSize> sizes, InlineAdFactoryListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.sizes = sizes;
        this.listener = listener;
    }

    public void load(InlineAdView.InlineAdListener adListener) {
        // Fill here needs only init and a non-empty id, with no network request; the real factory
        // asks the ad server.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!VASAds.isInitialized()) {
                listener.onError(this, new ErrorInfo("Not initialized", 1));
            } else if (placementId == null || placementId.isEmpty()) {
                listener.onError(this, new ErrorInfo("No fill", 2));
            } else {
                listener.onLoaded(this, new InlineAdView(context, placementId, sizes.get(0), adListener));
            }
        });
    }
}
