package com.chartboost.heliumsdk.apsadapter.impl

import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.proxies.BasePartnerProxy

/**
 * Fails a banner load if we did not receive any pre bid information.
 */
suspend fun failBannerPreBid(listener: BasePartnerProxy.PartnerAdapterAdListener) {
    // A null ad with an error marks the banner load failed.
    listener.onAdapterLoadedAd(null, HeliumAdError("No banner pre bid. Failing load.", 0))
}
