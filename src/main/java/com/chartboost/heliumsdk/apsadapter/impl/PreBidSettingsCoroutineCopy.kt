package com.chartboost.heliumsdk.apsadapter.impl

import android.content.Context

import com.chartboost.heliumsdk.apsadapter.ApsAdapter

/**
 * If pre bid settings exist for the placement, run the pre bid.
 */
suspend fun runPreBidSettingsCopy(placementId: String, adapter: ApsAdapter, context: Context) {
    // Nothing runs or is reported when the placement has no stored settings.
    ApsAdapter.preBidSettings[placementId]?.let {
        adapter.preBid(context, it)
    }
}
