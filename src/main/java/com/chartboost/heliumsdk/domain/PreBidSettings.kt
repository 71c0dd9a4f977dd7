package com.chartboost.heliumsdk.domain

/**
 * One prebid entry of a placement, handed to its partner's adapter.
 */
data class PreBidSettings(
    val partnerName: String,
    val adIdentifier: AdIdentifier,
    val width: Int,
    val height: Int,
    val partnerPlacement: String
)
