package com.chartboost.heliumsdk.fyberadapter.impl

import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveErrorCode

/**
 * Forwards the result of a Fyber ad request to Helium.
 *
 * @param listener  A [BasePartnerProxy.PartnerAdapterAdListener] to notify Helium of ad events.
 *
 */
internal class FyberRequestForwarder(
    private val listener: BasePartnerProxy.PartnerAdapterAdListener
) : InneractiveAdSpot.RequestListener {

    override fun onInneractiveFailedAdRequest(
        partnerAd: InneractiveAdSpot,
        errorCode: InneractiveErrorCode
    ) {
        // The Fyber error code is discarded. Every failure is reported as code 7 with the same
        // message.
        listener.onAdapterLoadedAd(
            partnerAd,
            HeliumAdError(
                "Fyber request failed",
                7
            )
        )
    }

    override fun onInneractiveSuccessfulAdRequest(partnerAd: InneractiveAdSpot) {
        // The spot itself is reported as the loaded ad. Unlike FyberSpotRequestHandler, no view is
        // bound.
        listener.onAdapterLoadedAd(
            partnerAd,
            null
        )
    }
}
