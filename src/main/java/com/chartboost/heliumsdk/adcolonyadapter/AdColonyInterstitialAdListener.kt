/*
 * Forwards AdColony full-screen ad callbacks to a PartnerAdapterAdListener; AdColonyAdapter.load
 * passes it to requestInterstitial for both rewarded and interstitial requests. A fill reports the
 * loaded ad, a no-fill reports a null ad with error code 7, and opening counts as both shown and
 * an impression.
 */
package com.chartboost.heliumsdk.adcolonyadapter

import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyZone
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.proxies.BasePartnerProxy

class AdColonyInterstitialAdListener(private val listener: BasePartnerProxy.PartnerAdapterAdListener) : AdColonyInterstitialListener() {
    override fun onClicked(ad: AdColonyInterstitial) {
        listener.onAdapterClickedAd(ad, null)
    }

    override fun onClosed(ad: AdColonyInterstitial) {
        listener.onAdapterClosedAd(ad, null)
    }

    override fun onOpened(ad: AdColonyInterstitial) {
        listener.onAdapterShowedAd(ad, null)
        listener.onAdapterRecordedImpression(ad, null)
    }

    override fun onRequestFilled(ad: AdColonyInterstitial) {
        listener.onAdapterLoadedAd(ad, null)
    }

    override fun onRequestNotFilled(zone: AdColonyZone?) {
        listener.onAdapterLoadedAd(null, HeliumAdError("AdColony onRequestNotFilled error", 7))
    }
}
