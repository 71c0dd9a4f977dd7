package com.chartboost.heliumsdk.pangleadapter.impl

import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.pangleadapter.PangleAdapter
import com.chartboost.heliumsdk.proxies.BasePartnerProxy.PartnerAdapterAdListener
import com.chartboost.heliumsdk.utils.LogController

/**
 * This class controls how Rewarded Loading is handled in the Pangle Adapter
 *
 * @property adListener A listener which will be alerted to any success/failure to fill.
 * @property adIdentifier - String in order to identify which Ad is being displayed
 * @property adapter - PangleAdapter instance that contains methods and properties for the parent adapter.
 */
class PangleRewardedLoadListener(
    private val adListener: PartnerAdapterAdListener,
    private val adIdentifier: String,
    private val adapter: PangleAdapter
) : TTAdNative.RewardVideoAdListener {

    /**
     * Failure is keyed by adIdentifier since no ad exists yet; the partner code is dropped.
     */
    override fun onError(code: Int, message: String) {
        adListener.onAdapterLoadedAd(
            adIdentifier,
            HeliumAdError("Pangle request failed: $message", 7)
        )
    }

    override fun onRewardVideoCached() {
        LogController.d("[PangleAdapter] on reward video cached")
        // Only moves false to true; nothing here resets it.
        adapter.rewardLoaded.compareAndSet(false, true)
    }

    /**
     * Success is reported on load, before caching finishes. rewardLoaded is set separately once
     * the video is cached.
     */
    override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
        adListener.onAdapterLoadedAd(ad, null)
    }
}
