package com.chartboost.heliumsdk.applovinadapter

import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdDisplayListener
import com.chartboost.heliumsdk.proxies.BasePartnerProxy

/**
 * A listener for AppLovin's rewarded ad display events.
 *
 * @param partnerAdapterAdListener A [PartnerAdapterAdListener] to notify Helium of ad events.
 */
class RewardedDisplayListener(
        private val partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener,
        private val ad: Any?
) : AppLovinAdDisplayListener {
    /**
     * Called when the AppLovin rewarded ad is shown.
     *
     * @param appLovinAd The rewarded ad.
     */
    override fun adDisplayed(appLovinAd: AppLovinAd) {
    }

    /**
     * Called when the AppLovin rewarded ad is hidden.
     *
     * @param appLovinAd The rewarded ad.
     */
    override fun adHidden(appLovinAd: AppLovinAd) {
        // This reports the ad object captured at show, so every rewarded event carries the same
        // object. Nothing is sent on display; VideoPlaybackListener reports shown when playback
        // starts.
        partnerAdapterAdListener.onAdapterClosedAd(ad, null)
    }
}
