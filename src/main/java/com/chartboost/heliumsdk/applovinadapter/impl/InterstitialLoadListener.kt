package com.chartboost.heliumsdk.applovinadapter.impl

import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdLoadListener
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.proxies.BasePartnerProxy

/**
 * Useful for checking the result of AppLovin Interstitial ad loads.
 */
internal class InterstitialLoadListener(
    private val listener: BasePartnerProxy.PartnerAdapterAdListener
) : AppLovinAdLoadListener {
    /**
     * Success passes the loaded AppLovin ad with a null error.
     */
    override fun adReceived(ad: AppLovinAd) {
        // AppLovin loaded an interstitial.
        listener.onAdapterLoadedAd(ad, null)
    }

    /**
     * A failure gives Helium a null ad plus an error carrying AppLovin's code.
     */
    override fun failedToReceiveAd(errorCode: Int) {
        // AppLovin failed to load an interstitial.
        listener.onAdapterLoadedAd(
            null,
            HeliumAdError("Failed to load AppLovin Interstitial with error code $errorCode", 7)
        )
    }
}
