/*
 * Reports interstitial load results to the Helium listener right on the factory's callback thread,
 * with no handler post. Success passes the ad with no error. Failure passes a null ad with a
 * HeliumAdError built from errorInfo.description. No state is kept.
 */
package com.chartboost.heliumsdk.yahooadapter.impl

import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.verizon.ads.ErrorInfo
import com.verizon.ads.interstitialplacement.InterstitialAd
import com.verizon.ads.interstitialplacement.InterstitialAdFactory

class InterstitialAdLoadListener(
    private val listener: BasePartnerProxy.PartnerAdapterAdListener,
) : InterstitialAdFactory.InterstitialAdFactoryListener {
    override fun onLoaded(interstitialAdFactory: InterstitialAdFactory, interstitialAd: InterstitialAd) {
        listener.onAdapterLoadedAd(interstitialAd,null)
    }

    override fun onError(interstitialAdFactory: InterstitialAdFactory, errorInfo: ErrorInfo) {
        listener.onAdapterLoadedAd(null,HeliumAdError(errorInfo.description,7))
    }
}
