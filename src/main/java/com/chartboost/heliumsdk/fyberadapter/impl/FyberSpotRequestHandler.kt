/*
 * Turns the result of one Fyber ad spot request into a load report for Helium. A failed request,
 * or a success reported for a spot other than the one this handler was built with, is reported as
 * a load error. On success it destroys the spot behind the adapter's previously bound view, wraps
 * the new spot in a SpotView, binds the controller to it and stores it weakly on the adapter. It
 * then reports the load and attaches view events.
 */
package com.chartboost.heliumsdk.fyberadapter.impl

import android.content.Context
import android.util.Log
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.fyberadapter.FyberAdapter
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import java.lang.ref.WeakReference

/**
 * Handles the result of a Fyber ad view request and binds the loaded ad to a view.
 */
internal class FyberSpotRequestHandler(
    private val adSpot: InneractiveAdSpot,
    private val loadId: String,
    private val listener: BasePartnerProxy.PartnerAdapterAdListener,
    private val adapter: FyberAdapter,
    private val context: Context
) : InneractiveAdSpot.RequestListener {

    override fun onInneractiveFailedAdRequest(
        partnerAd: InneractiveAdSpot,
        errorCode: InneractiveErrorCode
    ) {
        listener.onAdapterLoadedAd(
            partnerAd,
            HeliumAdError(
                "Fyber request failed",
                7
            )
        )
    }

    override fun onInneractiveSuccessfulAdRequest(partnerAd: InneractiveAdSpot) {
        // loadId appears only in this log line.
        if (adSpot != partnerAd) {
            Log.e("FYBER", "Different ad spot for spot:" + loadId)
            listener.onAdapterLoadedAd(
                partnerAd,
                HeliumAdError(
                    "Fyber request failed",
                    7
                )
            )
            return
        }
        val controller =
            partnerAd.selectedUnitController as InneractiveAdViewUnitController
        // Destroy the previously bound ad before replacing it
        adapter.adReference?.get()?.spot?.destroy()
        adapter.adReference?.clear()
        val adView = FyberAdapter.SpotView(context, partnerAd)
        controller.bindView(adView)
        // The next successful request reads this reference to destroy this view's spot.
        adapter.adReference = WeakReference(adView)
        listener.onAdapterLoadedAd(adView, null)
        // Runs after the load is reported and uses the same listener.
        adapter.addAdViewEventsListener(controller, listener)
    }
}
