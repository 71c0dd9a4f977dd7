/*
 * Forwards interstitial events from the Amazon Publisher Services SDK to Helium's
 * PartnerAdapterAdListener, launching each handled one on the main thread. Callbacks look up the
 * DTBAdInterstitial that InterstitialFetcher stores in ApsAdapter.interstitials under the
 * placement name before calling fetchAd. Load success and failure both go through
 * onAdapterLoadedAd.
 */
package com.chartboost.heliumsdk.apsadapter.impl

import android.view.View
import com.amazon.device.ads.DTBAdInterstitialListener
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.apsadapter.ApsAdapter
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.proxies.BasePartnerProxy.PartnerAdapterAdListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Listener for interstitial ads.
 *
 * @param placementName the name of the placement/ad unit.
 * @param listener a [PartnerAdapterAdListener] to notify Helium of ad events.
 * @param bid the [Bid] to be loaded.
 */
class InterstitialListener(
    private val placementName: String,
    private val listener: PartnerAdapterAdListener,
    private val bid: Bid
) : DTBAdInterstitialListener {
    override fun onAdLoaded(view: View) {
        // Dispatchers.Main runs Helium's listener on the main thread, whichever thread the SDK
        // calls from.
        CoroutineScope(Dispatchers.Main).launch {
            // The stored interstitial is reported instead of the view.
            val interstitial = ApsAdapter.interstitials[placementName]

            // null check
            interstitial?.let{
                // If no entry exists for the placement, a load error with code 0 naming the bid's
                // partner placement is sent instead.
                listener.onAdapterLoadedAd(it, null)
            }
                    // error case
                    ?: listener.onAdapterLoadedAd(
                        null, HeliumAdError(
                            "Unable to retrieve loaded Amazon Publisher Services Interstitial " +
                                    "${bid.partnerPlacementName}.", 0
                        )
                    )
        }
    }

    /**
     * This callback, like the open, close and click callbacks, passes the map lookup as is, so it
     * may report a null ad.
     */
    override fun onImpressionFired(view: View) {
        CoroutineScope(Dispatchers.Main).launch {
            listener.onAdapterRecordedImpression(
                ApsAdapter.interstitials[placementName],
                null
            )
        }
    }

    override fun onAdOpen(view: View) {
        CoroutineScope(Dispatchers.Main).launch {
            listener.onAdapterShowedAd(
                ApsAdapter.interstitials[placementName],
                null
            )
        }
    }

    /**
     * No Helium event corresponds to leaving the application.
     */
    override fun onAdLeftApplication(view: View) {
        // not needed
    }

    override fun onAdFailed(view: View) {
        CoroutineScope(Dispatchers.Main).launch {
            // A failed load reports a null ad with error code 7.
            listener.onAdapterLoadedAd(null, HeliumAdError("Amazon Publisher Services ad failed.", 7))
        }
    }

    override fun onAdClosed(view: View) {
        CoroutineScope(Dispatchers.Main).launch {
            listener.onAdapterClosedAd(ApsAdapter.interstitials[placementName], null)
        }
    }

    override fun onAdClicked(view: View) {
        CoroutineScope(Dispatchers.Main).launch {
            listener.onAdapterClickedAd(
                ApsAdapter.interstitials[placementName],
                null
            )
        }
    }
}
