/*
 * A mediated line item that also carries its own load outcome; copy makes a fresh one per load so
 * results never carry over, and BidRequest reports these fields to the auction.
 */
package com.chartboost.heliumsdk.domain

import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import org.json.JSONObject

/**
 * A mediated line item of a placement, with its load result once loaded in a batch. The size is
 * the banner's, known only when a banner loads.
 */
class ProxyBid(
    adIdentifier: AdIdentifier,
    size: HeliumBannerAd.Size?,
    partnerName: String,
    partnerPlacementName: String,
    val lineItemId: String,
    val batchPriority: Int,
    val lineItemPriority: Int,
    partnerDetails: JSONObject?
) : Bid(adIdentifier, size, partnerName, partnerPlacementName, true, null, partnerDetails) {
    /**
     * Volatile so that results written on one thread are seen when another reads them, e.g. when
     * BidRequest or BidLoader reads loadSuccess and ad.
     */
    @Volatile var loadSuccess = false
    @Volatile var loadTimePartnerEnd = 0L
    @Volatile var error: HeliumAdError? = null
    /** The partner's loaded ad. */
    @Volatile var ad: Any? = null

    /** A fresh copy for one load, of the given banner size. */
    fun copy(size: HeliumBannerAd.Size?) = ProxyBid(
        adIdentifier, size, partnerName, partnerPlacementName,
        lineItemId, batchPriority, lineItemPriority, partnerDetails
    )

    override fun toString() = "ProxyBid($partnerName/$partnerPlacementName, $lineItemId)"
}
