package com.chartboost.heliumsdk.applovinadapter

import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.chartboost.heliumsdk.proxies.BasePartnerProxy

/**
 * A listener for AppLovin's video playback events.
 *
 * @param partnerAdapterAdListener A [PartnerAdapterAdListener] to notify Helium of ad events.
 */
class VideoPlaybackListener(
        private val partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener,
        private val ad: Any?
) : AppLovinAdVideoPlaybackListener {
    /**
     * Called when an associated [AppLovinAd]'s video playback begins.
     *
     * @param appLovinAd The associated [AppLovinAd].
     */
    override fun videoPlaybackBegan(appLovinAd: AppLovinAd) {
        // For rewarded ads, playback start is the only source of shown and impression, so both
        // fire here. A video that never starts reports neither, and playback end reports nothing.
        partnerAdapterAdListener.onAdapterShowedAd(ad, null)
        partnerAdapterAdListener.onAdapterRecordedImpression(ad, null)
    }

    /**
     * Called when an associated [AppLovinAd]'s video playback ends.
     *
     * @param appLovinAd     The associated [AppLovinAd].
     * @param percentViewed  The percentage of the video that was viewed before it ended.
     * @param wasFullyViewed Whether or not the video was fully watched.
     */
    override fun videoPlaybackEnded(appLovinAd: AppLovinAd, percentViewed: Double, wasFullyViewed: Boolean) {
    }
}
