/*
 * Describes one ad for a partner adapter to load and show. ProxyBid builds the mediated form, with
 * isMediation true and no JSON response; BidLoader builds the programmatic winner with isMediation
 * false, the auction's bid JSON and no partner details.
 */
package com.chartboost.heliumsdk.domain;

import com.chartboost.heliumsdk.ad.HeliumBannerAd;

import org.json.JSONObject;

/**
 * What a partner adapter loads: a mediated line item, or a programmatic bid that won the auction
 * with its JSON (its markup and the partner's extensions).
 */
public class Bid {
    public final AdIdentifier adIdentifier;
    /**
     * Null unless a banner is loading.
     */
    public final HeliumBannerAd.Size size;
    public final String partnerName;
    public final String partnerPlacementName;
    private final boolean isMediation;
    private final JSONObject jsonResponse;
    public final JSONObject partnerDetails;
    /** The partner's own unit id, where an adapter takes it from the partner details. */
    public String partnerUnitID;

    public Bid(AdIdentifier adIdentifier, HeliumBannerAd.Size size, String partnerName,
               String partnerPlacementName, boolean isMediation, JSONObject jsonResponse,
               JSONObject partnerDetails) {
        this.adIdentifier = adIdentifier;
        this.size = size;
        // The partner id that HeliumSdk and BidLoader use to find the proxy in PartnerRegistry.
        this.partnerName = partnerName;
        this.partnerPlacementName = partnerPlacementName;
        this.isMediation = isMediation;
        this.jsonResponse = jsonResponse;
        this.partnerDetails = partnerDetails;
    }

    public boolean isMediation() {
        return isMediation;
    }

    /**
     * Null for mediated line items.
     */
    public JSONObject getJSONResponse() {
        return jsonResponse;
    }
}
