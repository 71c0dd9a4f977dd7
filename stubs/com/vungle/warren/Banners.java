/* Stand-in for the Vungle SDK (com.vungle.warren), written for this project: only what the adapter calls. */
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** Banner loads: a loaded placement stays playable, at its markup and size, until loaded again. */
public final class Banners {
    private static final Map<String, String> LOADED = new HashMap<>();

    private Banners() {
    }

    public static void loadBanner(String id, String markup, BannerAdConfig config, LoadAdCallback callback) {
        AdConfig.AdSize size = config.getAdSize();
        // Fill here needs only init and a non-empty id, with no network request; the real SDK asks
        // its ad server.
        Vungle.MAIN.post(() -> {
            if (Vungle.appId == null) {
                callback.onError(id, new VungleException(VungleException.NOT_INITIALIZED, "Not initialized"));
            } else if (id == null || id.isEmpty()) {
                callback.onError(id, new VungleException(VungleException.NO_FILL, "No fill"));
            } else {
                LOADED.put(id, markup + "@" + size);
                callback.onAdLoad(id);
            }
        });
    }

    public static boolean canPlayAd(String id, String markup, AdConfig.AdSize size) {
        return Objects.equals(LOADED.get(id), markup + "@" + size);
    }

    /** The loaded banner's view, or null when none is loaded for these. */
    public static VungleBanner getBanner(String id, String markup, BannerAdConfig config, PlayAdCallback callback) {
        return canPlayAd(id, markup, config.getAdSize()) ? new VungleBanner(id, callback) : null;
    }
}
