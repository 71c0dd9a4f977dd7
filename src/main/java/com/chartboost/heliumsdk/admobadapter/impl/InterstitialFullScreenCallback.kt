/*
 * Maps the full-screen lifecycle of one loaded interstitial onto the partner listener and passes
 * that same ad to each callback. A show failure goes through onAdapterShowedAd with an error
 * instead of a separate callback, so the listener tells a shown ad from a failed show by whether
 * the error is null.
 */
package com.chartboost.heliumsdk.admobadapter.impl

import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd

class InterstitialFullScreenCallback(
    val listener: BasePartnerProxy.PartnerAdapterAdListener,
    val interstitialAd: InterstitialAd
) :
    FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        listener.onAdapterClosedAd(interstitialAd, null)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        listener.onAdapterShowedAd(
            interstitialAd,
            HeliumAdError("Failed to show interstitial: $adError", 7)
        )
    }

    override fun onAdShowedFullScreenContent() {
        listener.onAdapterShowedAd(interstitialAd, null)
    }

    override fun onAdImpression() {
        listener.onAdapterRecordedImpression(interstitialAd, null)
    }
}
