/*
 * Builds the JSON body of one auction request from a batch and the registered partners, and reads
 * the auction's answer into the fields BidLoader picks the winner by.
 */
package com.chartboost.heliumsdk.impl

import org.json.JSONArray
import org.json.JSONObject

/**
 * The auction request for a dispatched batch: its line items with their load results, and each
 * registered partner's version and bidder signals.
 */
internal class BidRequest(val batch: PlacementRegistry.BidBatch, partnerRegistry: PartnerRegistry?) {

    interface BidRequestListener {
        fun onBidResponse(request: BidRequest, response: BidResponse)
        fun onBidError(request: BidRequest, json: JSONObject)
    }

    val json: JSONObject = JSONObject()
        .put("company_id", SdkConfig.companyId)
        .put("placement", batch.adIdentifier.placementName)
        .put("ad_type", batch.adIdentifier.adType)
        .put("line_items", JSONArray(batch.map {
            // In org.json, put with a null value leaves the key out, so error appears only for
            // line items that failed, and company_id only once it is set.
            JSONObject()
                .put("line_item_id", it.lineItemId)
                .put("partner_id", it.partnerName)
                .put("partner_placement", it.partnerPlacementName)
                .put("batch_priority", it.batchPriority)
                .put("priority", it.lineItemPriority)
                .put("loaded", it.loadSuccess)
                .put("load_time_partner_end", it.loadTimePartnerEnd)
                .put("error", it.error?.code)
        }))
        .put("partners", JSONArray(partnerRegistry?.partnerProxies?.values.orEmpty().map {
            JSONObject()
                .put("partner_id", it.partnerId)
                .put("version", it.adapter.getVersion())
                .put("bidder_constants", JSONObject(it.adapter.getBidderConstants() as Map<*, *>))
                .put("bidder_mutables", JSONObject(it.adapter.getBidderMutables() as Map<*, *>))
        }))
}

/**
 * The auction's answer: the winner is one of the batch's line items (by `line_item_id`), or a
 * programmatic bid (`partner_id`, `partner_placement` and the bid's JSON under `bid`), or none.
 */
internal class BidResponse(val json: JSONObject) {
    private val winner: JSONObject? = json.optJSONObject("winner")
    /**
     * An empty line_item_id counts as none, so BidLoader goes on to the programmatic fields.
     */
    val lineItemId: String? = winner?.optString("line_item_id")?.ifEmpty { null }
    /**
     * optString gives an empty string when the key is missing; BidLoader rejects an empty
     * placement and an unknown partner id.
     */
    val partnerId: String? = winner?.optString("partner_id")
    val partnerPlacement: String? = winner?.optString("partner_placement")
    val bid: JSONObject? = winner?.optJSONObject("bid")
}
