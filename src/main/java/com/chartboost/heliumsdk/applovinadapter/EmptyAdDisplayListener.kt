package com.chartboost.heliumsdk.applovinadapter

import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdDisplayListener

/**
 * An empty placeholder for ad display listener.
 */
internal class EmptyAdDisplayListener:AppLovinAdDisplayListener {
    /**
     * Banner display events are not forwarded; show reports shown and impression for banners.
     */
    override fun adDisplayed(ad: AppLovinAd) {
    }

    override fun adHidden(ad: AppLovinAd) {
    }
}
