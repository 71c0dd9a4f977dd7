package com.chartboost.heliumsdk.domain

/**
 * A placement and its ad type: 0 interstitial, 1 rewarded, 2 banner.
 */
data class AdIdentifier(val adType: Int, val placementName: String)
