/*
 * Wraps one partner adapter for the rest of the SDK. setUp and preBid only log what the adapter
 * reports. load and show hand the adapter an AdListener that turns its callbacks into SDK calls: a
 * load result goes to the caller's lambda, a show result through HeliumSdk.shown, and clicks,
 * closes, impressions and rewards to the app listener recorded for the bid's identifier. That
 * listener is looked up at each callback, so it is the one from the latest load, or none after a
 * restart.
 */
package com.chartboost.heliumsdk.proxies

import android.content.Context
import com.chartboost.heliumsdk.HeliumSdk
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.domain.PreBidSettings
import com.chartboost.heliumsdk.impl.AdHeader
import com.chartboost.heliumsdk.utils.HeliumAdapter
import com.chartboost.heliumsdk.utils.LogController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Hands the SDK's calls to one partner's adapter and the adapter's results back to the SDK.
 *
 * @param validAdTypes the ad types that the adapter's load handles.
 */
class BasePartnerProxy(
    val partnerId: String,
    val adapter: HeliumAdapter,
    val validAdTypes: Set<Int>
) {
    /** What an adapter reports of one ad. A null error means success. */
    interface PartnerAdapterAdListener {
        fun onAdapterLoadedAd(ad: Any?, error: HeliumAdError?)
        fun onAdapterShowedAd(ad: Any?, error: HeliumAdError?)
        fun onAdapterClickedAd(ad: Any?, error: HeliumAdError?)
        fun onAdapterClosedAd(ad: Any?, error: HeliumAdError?)
        fun onAdapterRecordedImpression(ad: Any?, error: HeliumAdError?)
        fun onAdapterRewardedAd(ad: Any?, reward: String?, error: HeliumAdError?)
    }

    /** What an adapter reports of its set-up. A null error means success. */
    interface PartnerAdapterInitListener {
        fun onAdapterInit(error: Error?)
    }

    /**
     * HeliumSdk.start does not wait for this listener; the outcome is only logged.
     */
    fun setUp(context: Context, credentials: HashMap<String, String>) {
        adapter.setUp(context, credentials, object : PartnerAdapterInitListener {
            override fun onAdapterInit(error: Error?) {
                if (error == null) {
                    LogController.d("$partnerId initialized")
                } else {
                    LogController.e("$partnerId failed to initialize: ${error.message}")
                }
            }
        })
    }

    fun preBid(settings: PreBidSettings) {
        // Before start has set a context there is nothing to pre-bid with, so the call returns
        // silently.
        val context = HeliumSdk.getContext() ?: return
        // The adapter's pre-bid runs on the main thread in a new scope; its result is only logged.
        CoroutineScope(Dispatchers.Main).launch {
            val error = adapter.preBid(context, settings)
            LogController.d("$partnerId pre-bid on ${settings.partnerPlacement}: ${error ?: "done"}")
        }
    }

    /** Loads a bid; [onLoaded] hears its result. */
    fun load(context: Context, bid: Bid, onLoaded: (Any?, HeliumAdError?) -> Unit) {
        // The ad type comes from the bid's identifier, e.g. 2 for a banner load.
        adapter.load(context, bid.adIdentifier.adType, bid, AdListener(bid, onLoaded))
    }

    /** Shows a loaded ad: a shown event with an error when the partner is not ready. */
    fun show(context: Context, bid: Bid, ad: Any): Boolean {
        val adType = bid.adIdentifier.adType
        // A not-ready ad reports a shown error and returns false, so HeliumSdk.show(banner) leaves
        // the banner's current view in place.
        if (!adapter.readyToShow(adType, ad)) {
            HeliumSdk.shown(header(bid), HeliumAdError("$partnerId ad not ready to show", 7))
            return false
        }
        // A show's listener ignores load results, since only BidLoader's load path has a lambda to
        // hand them to.
        adapter.show(context, bid.partnerPlacementName, adType, ad, AdListener(bid) { _, _ -> })
        return true
    }

    private fun header(bid: Bid) =
        AdHeader(bid.adIdentifier, bid.adIdentifier.placementName, bid.partnerPlacementName)

    private inner class AdListener(
        private val bid: Bid,
        private val onLoaded: (Any?, HeliumAdError?) -> Unit
    ) : PartnerAdapterAdListener {
        // A getter, so each callback reads the current request rather than the one at creation.
        private val app get() = HeliumSdk.listenerFor(bid.adIdentifier)
        private val placement get() = bid.adIdentifier.placementName

        override fun onAdapterLoadedAd(ad: Any?, error: HeliumAdError?) = onLoaded(ad, error)

        override fun onAdapterShowedAd(ad: Any?, error: HeliumAdError?) {
            // Reaches both the app's onAdShown and the bus.
            HeliumSdk.shown(header(bid), error)
        }

        override fun onAdapterClickedAd(ad: Any?, error: HeliumAdError?) {
            // The adapter's error is dropped here and for impressions, since those app callbacks
            // take none.
            app?.onAdClicked(placement)
        }

        override fun onAdapterClosedAd(ad: Any?, error: HeliumAdError?) {
            app?.onAdClosed(placement, error)
        }

        override fun onAdapterRecordedImpression(ad: Any?, error: HeliumAdError?) {
            app?.onAdImpression(placement)
        }

        override fun onAdapterRewardedAd(ad: Any?, reward: String?, error: HeliumAdError?) {
            app?.onAdRewarded(placement, reward, error)
        }
    }
}
