package com.chartboost.heliumsdk.apsadapter.impl

import android.content.Context
import com.amazon.device.ads.DTBAdInterstitial
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.SDKUtilities
import com.chartboost.heliumsdk.apsadapter.ApsAdapter
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.proxies.BasePartnerProxy.PartnerAdapterAdListener

/**
 * Fetcher for interstitial ads.
 *
 * @param placementName the name of the placement/ad unit.
 * @param context the current [Context].
 * @param listener a [PartnerAdapterAdListener] to notify Helium of ad events.
 * @param bid the [Bid] to be loaded.
 * @param response [DTBAdResponse] with ad load information.
 */
class InterstitialFetcher(
    private val placementName: String,
    private val context: Context,
    private val listener: PartnerAdapterAdListener,
    private val bid: Bid,
    private val response: DTBAdResponse
) {
    fun fetch() {
        // fetchAd runs inside also, before the assignment stores the instance. Callbacks read the
        // map by placementName, so a second fetch for the same placement replaces the entry they
        // report.
        ApsAdapter.interstitials[placementName] = DTBAdInterstitial(
            context,
            InterstitialListener(placementName, listener, bid)
        ).also { it.fetchAd(SDKUtilities.getBidInfo(response)) }
    }
}
