package com.chartboost.heliumsdk.impl

import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.domain.AdIdentifier

/** Which ad an event is about. */
data class AdHeader(
    val adIdentifier: AdIdentifier,
    val placementName: String,
    val partnerPlacementName: String
)

/** A line item of a pending batch has loaded, or failed to (with an error). */
class PlacementPreloadedEvent(val adHeader: AdHeader, val error: HeliumAdError?)

/** A placement's load has ended: its winner is loaded, or the error says why not. */
class HeliumAdLoadedEvent(val adHeader: AdHeader, val error: HeliumAdError?)

/** A placement's ad was shown, or failed to show (with an error). */
class HeliumAdShownEvent(val adHeader: AdHeader, val error: HeliumAdError?)
