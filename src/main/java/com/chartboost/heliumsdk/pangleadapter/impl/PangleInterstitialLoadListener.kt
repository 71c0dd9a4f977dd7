package com.chartboost.heliumsdk.pangleadapter.impl

import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.pangleadapter.PangleAdapter
import com.chartboost.heliumsdk.proxies.BasePartnerProxy.PartnerAdapterAdListener
import com.chartboost.heliumsdk.utils.LogController

/**
 * This class controls how Interstitial Loading is handled in the Pangle Adapter
 *
 * @property adListener A listener which will be alerted to any success/failure to fill.
 * @property adIdentifier - String in order to identify which Ad is being displayed
 * @property adapter - PangleAdapter instance that contains methods and properties for the parent adapter.
 */
class PangleInterstitialLoadListener(
    private val adListener: PartnerAdapterAdListener,
    private val adIdentifier: String,
    private val adapter: PangleAdapter
) : TTAdNative.FullScreenVideoAdListener {

    /**
     * Failure is keyed by adIdentifier since no ad exists yet. The partner code only reaches the
     * log.
     */
    override fun onError(code: Int, message: String) {
        adListener.onAdapterLoadedAd(
            adIdentifier,
            HeliumAdError("Pangle request failed: $message", 7)
        )
        LogController.e("[PangleAdapter] load error:${code} $message")
    }

    /**
     * Success is reported as soon as the ad object arrives, before its video is cached.
     * fullScreenLoaded is set separately in onFullScreenVideoCached.
     */
    override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) {
        adListener.onAdapterLoadedAd(ad, null)
    }

    override fun onFullScreenVideoCached() {
        // Only moves false to true; nothing here resets it.
        adapter.fullScreenLoaded.compareAndSet(false, true)
        LogController.d("[PangleAdapter] on interstitial video cached")
    }
}
