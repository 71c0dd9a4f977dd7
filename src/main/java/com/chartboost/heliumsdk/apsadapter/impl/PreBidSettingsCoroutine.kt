package com.chartboost.heliumsdk.apsadapter.impl

import android.content.Context

import com.chartboost.heliumsdk.apsadapter.ApsAdapter

/**
 * If pre bid settings exist for the placement, run the pre bid.
 */
suspend fun runPreBidSettings(placementId: String, adapter: ApsAdapter, context: Context) {
    // Placements with no stored settings are skipped and nothing is reported.
    ApsAdapter.preBidSettings[placementId]?.let {
        adapter.preBid(context, it)
    }
}
