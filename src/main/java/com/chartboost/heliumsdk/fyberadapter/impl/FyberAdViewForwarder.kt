package com.chartboost.heliumsdk.fyberadapter.impl

import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener
import com.fyber.inneractive.sdk.external.InneractiveUnitController

/**
 * Forwards events from a Fyber ad view to Helium.
 *
 * @param listener  A [BasePartnerProxy.PartnerAdapterAdListener] to notify Helium of ad events.
 *
 */
internal class FyberAdViewForwarder(
    private val listener: BasePartnerProxy.PartnerAdapterAdListener
) : InneractiveAdViewEventsListener {

    /**
     * Called when the user clicks the ad.
     * @param ad Ad object which is related to the ad view.
     */
    override fun onAdClicked(ad: InneractiveAdSpot) {
        // Clicks are forwarded with no error attached.
        listener.onAdapterClickedAd(ad, null)
    }

    /**
     * Called when the ad has entered an error state.
     * Reports the failure as a show error and destroys the ad.
     * @param error the display error.
     */
    override fun onAdEnteredErrorState(
        ad: InneractiveAdSpot,
        error: InneractiveUnitController.AdDisplayError
    ) {
        // An error state is reported through the show callback with code 7, so Helium sees it as a
        // failed show rather than a failed load. A fixed message is used when the SDK gives none.
        listener.onAdapterShowedAd(
            ad,
            HeliumAdError(
                error.message ?: "FyberAdapter onAdEnteredErrorState",
                7
            )
        )
        // The spot is destroyed only after the listener has been told, so the listener must not
        // rely on it staying usable afterwards.
        ad.destroy()
    }

    /**
     * Called when the ad has been shown to the user.
     * Reports both the show and the impression.
     * @param ad            the ad object related to the impression.
     */
    override fun onAdImpression(ad: InneractiveAdSpot) {
        // The impression callback stands for both events, and the show is always reported before
        // the impression.
        listener.onAdapterShowedAd(ad, null)
        listener.onAdapterRecordedImpression(ad, null)
    }

    /**
     * Called when the ad's activity is closed
     * @param ad             the ad object corresponding to the current ad.
     */
    override fun onAdCollapsed(ad: InneractiveAdSpot) {
        // No-op
    }

    /**
     * Called when the ad is expanding an activity to full screen
     * @param ad                          the ad object corresponding to the expanding ad.
     */
    override fun onAdExpanded(ad: InneractiveAdSpot) {
        // No-op
    }

    /**
     * Called when the ad has been resized.
     * @param ad                        the ad object corresponding to the current ad.
     */
    override fun onAdResized(ad: InneractiveAdSpot) {
        // No-op
    }

    /**
     * Called when the internal browser is about to be closed.
     * @param ad the ad object corresponding to the internal browser.
     */
    override fun onAdWillCloseInternalBrowser(ad: InneractiveAdSpot) {
        // No-op
    }

    /**
     * Opening an external app is not reported, like the other view lifecycle callbacks here.
     */
    override fun onAdWillOpenExternalApp(ad: InneractiveAdSpot) {
        // No-op
    }
}
