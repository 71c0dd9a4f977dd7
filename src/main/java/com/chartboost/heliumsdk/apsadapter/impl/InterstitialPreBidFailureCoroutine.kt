package com.chartboost.heliumsdk.apsadapter.impl

import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.proxies.BasePartnerProxy

/**
 * Fails an interstitial load if we did not receive any pre bid information.
 */
suspend fun failInterstitialPreBid(listener: BasePartnerProxy.PartnerAdapterAdListener) {
    // Reports the interstitial load as failed with a null ad and an error.
    listener.onAdapterLoadedAd(null, HeliumAdError("No interstitial pre bid. Failing load.", 0))
}
