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
    public static final int[] CASE_BY_SIZE_ORDINAL;

    static {
        int[] cases = new int[HeliumBannerAd.Size.values().length];
        cases[HeliumBannerAd.Size.STANDARD.ordinal()] = 1;
        cases[HeliumBannerAd.Size.MEDIUM.ordinal()] = 2;
        cases[HeliumBannerAd.Size.LEADERBOARD.ordinal()] = 3;
        CASE_BY_SIZE_ORDINAL = cases;
    }
}
