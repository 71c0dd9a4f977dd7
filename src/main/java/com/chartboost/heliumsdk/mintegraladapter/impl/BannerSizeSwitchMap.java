package com.chartboost.heliumsdk.mintegraladapter.impl;

import com.chartboost.heliumsdk.ad.HeliumBannerAd;

/**
 * Switch table mapping each {@link HeliumBannerAd.Size} ordinal to a case index.
 */
public final class BannerSizeSwitchMap {

    /**
     * Indexed by Size ordinal: STANDARD, MEDIUM and LEADERBOARD give 1, 2 and 3. Any other size
     * stays 0.
     */
    public static final int[] $SwitchMap$com$chartboost$heliumsdk$ad$HeliumBannerAd$Size;

    static {
        int[] is = new int[HeliumBannerAd.Size.values().length];
        is[HeliumBannerAd.Size.STANDARD.ordinal()] = 1;
        is[HeliumBannerAd.Size.MEDIUM.ordinal()] = 2;
        is[HeliumBannerAd.Size.LEADERBOARD.ordinal()] = 3;
        $SwitchMap$com$chartboost$heliumsdk$ad$HeliumBannerAd$Size = is;
    }
}
