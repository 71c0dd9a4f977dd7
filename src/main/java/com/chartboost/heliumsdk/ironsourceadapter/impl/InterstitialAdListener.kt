/*
 * Forwards IronSource demand-only interstitial callbacks to the partner ad listener given at
 * construction, passing each instance id straight through. Success paths send a null error, while
 * load and show failures wrap the IronSource error message in a HeliumAdError. The placement name
 * is read only to re-check readiness.
 */
package com.chartboost.heliumsdk.ironsourceadapter.impl

import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener

class InterstitialAdListener(val placementName: String, val listener: BasePartnerProxy.PartnerAdapterAdListener) : ISDemandOnlyInterstitialListener {
    override fun onInterstitialAdClicked(instanceId: String) {
        listener.onAdapterClickedAd(instanceId, null)
    }

    override fun onInterstitialAdClosed(instanceId: String) {
        listener.onAdapterClosedAd(instanceId, null)
    }

    override fun onInterstitialAdLoadFailed(instanceId: String, error: IronSourceError) {
        listener.onAdapterLoadedAd(instanceId, HeliumAdError(error.errorMessage, 7))
    }

    /**
     * Opening reports the ad as shown and then as an impression, in that order.
     */
    override fun onInterstitialAdOpened(instanceId: String) {
        listener.onAdapterShowedAd(instanceId, null)

        // Start tracking impressions immediately after we show.
        listener.onAdapterRecordedImpression(instanceId, null)
    }

    /**
     * If the readiness check fails, no load result of any kind reaches the listener for this
     * callback.
     */
    override fun onInterstitialAdReady(instanceId: String) {
        // Verify the placement has an ad ready to display
        if (IronSource.isISDemandOnlyInterstitialReady(placementName)) {
            listener.onAdapterLoadedAd(instanceId, null)
        }
    }

    override fun onInterstitialAdShowFailed(instanceId: String, error: IronSourceError) {
        listener.onAdapterShowedAd(instanceId, HeliumAdError(error.errorMessage, 7))
    }
}
