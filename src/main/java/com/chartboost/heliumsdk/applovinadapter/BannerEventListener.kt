/*
 * Passes AppLovin banner view events on to Helium's ad listener, which AppLovinAdapter attaches to
 * each banner it creates; only a display failure is forwarded, reported as a failed show.
 */
package com.chartboost.heliumsdk.applovinadapter

import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinAdViewDisplayErrorCode
import com.applovin.adview.AppLovinAdViewEventListener
import com.applovin.sdk.AppLovinAd
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.proxies.BasePartnerProxy

/**
 * A listener for AppLovin's banner ad events.
 */
class BannerEventListener(
    private val partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener
) : AppLovinAdViewEventListener {

    override fun adClosedFullscreen(ad: AppLovinAd, adView: AppLovinAdView) {
    }

    override fun adFailedToDisplay(
        ad: AppLovinAd,
        adView: AppLovinAdView,
        code: AppLovinAdViewDisplayErrorCode
    ) {
        // Every failure reaches Helium with the same message and code 7; the AppLovin display
        // error code is not passed on.
        partnerAdapterAdListener.onAdapterShowedAd(ad, HeliumAdError("Applovin failed to show banner", 7))
    }

    override fun adLeftApplication(ad: AppLovinAd, adView: AppLovinAdView) {
    }

    override fun adOpenedFullscreen(ad: AppLovinAd, adView: AppLovinAdView) {
    }
}
