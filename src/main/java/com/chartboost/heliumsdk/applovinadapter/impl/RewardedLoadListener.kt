package com.chartboost.heliumsdk.applovinadapter.impl

import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdLoadListener
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.proxies.BasePartnerProxy

/**
 * Useful for checking the result of AppLovin Rewarded ad loads.
 */
internal class RewardedLoadListener(
    private val listener: BasePartnerProxy.PartnerAdapterAdListener
) : AppLovinAdLoadListener {
    /**
     * The loaded AppLovin ad goes to Helium with a null error.
     */
    override fun adReceived(ad: AppLovinAd) {
        // AppLovin loaded a rewarded ad.
        listener.onAdapterLoadedAd(ad, null)
    }

    /**
     * Failure reports a null ad and an error holding AppLovin's code.
     */
    override fun failedToReceiveAd(errorCode: Int) {
        // AppLovin failed to load a rewarded ad.
        listener.onAdapterLoadedAd(
            null,
            HeliumAdError("Failed to load AppLovin Rewarded with error code $errorCode", 7)
        )
    }
}
