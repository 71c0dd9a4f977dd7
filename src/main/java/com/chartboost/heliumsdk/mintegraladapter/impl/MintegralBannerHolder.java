package com.chartboost.heliumsdk.mintegraladapter.impl;

import com.mbridge.msdk.out.MBBannerView;

import java.lang.ref.WeakReference;

/**
 * Holds the static weak reference to the most recently loaded banner view.
 */
public final class MintegralBannerHolder {

    /**
     * Weak, so it never keeps a banner view alive.
     */
    public static WeakReference<MBBannerView> bannerViewRef;

    /**
     * Whether GDPR applies; setUserConsent forwards consent to Mintegral only while it is true.
     */
    public static boolean gdprApplies;

}
