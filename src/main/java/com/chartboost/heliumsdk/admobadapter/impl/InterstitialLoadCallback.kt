/*
 * Receives the result of one AdMob interstitial load and reports it to the partner listener,
 * giving the ad on success, or a null ad and an error on failure.
 */
package com.chartboost.heliumsdk.admobadapter.impl

import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterstitialLoadCallback(val listener: BasePartnerProxy.PartnerAdapterAdListener) : InterstitialAdLoadCallback() {
    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        // The show callback is attached before the load is reported, so it is in place before the
        // ad is handed to the listener.
        interstitialAd.fullScreenContentCallback = InterstitialFullScreenCallback(listener, interstitialAd)
        listener.onAdapterLoadedAd(interstitialAd, null)
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        listener.onAdapterLoadedAd(
            null,
            HeliumAdError(
                "Failed to load interstitial ad: $loadAdError",
                7
            )
        )
    }
}
