package com.chartboost.heliumsdk.applovinadapter

import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdDisplayListener
import com.chartboost.heliumsdk.proxies.BasePartnerProxy

/**
 * A listener for AppLovin's interstitial ad events.
 *
 * @param partnerAdapterAdListener A [PartnerAdapterAdListener] to notify Helium of ad events.
 */
class InterstitialDisplayListener(
        private val partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener
) : AppLovinAdDisplayListener {
    /**
     * Called when the AppLovin interstitial ad is shown.
     *
     * @param ad The interstitial ad.
     */
    override fun adDisplayed(ad: AppLovinAd) {
        // Shown and impression are both sent on the display event, shown first.
        partnerAdapterAdListener.onAdapterShowedAd(ad, null)
        partnerAdapterAdListener.onAdapterRecordedImpression(ad, null)
    }

    /**
     * Called when the AppLovin interstitial ad is hidden.
     *
     * @param ad The interstitial ad.
     */
    override fun adHidden(ad: AppLovinAd) {
        // Close is reported for the AppLovinAd the SDK passes, not an object captured at show.
        partnerAdapterAdListener.onAdapterClosedAd(ad, null)
    }
}
