/*
 * Relays Tapjoy video callbacks to a Helium listener; video start and video error are ignored.
 */
package com.chartboost.heliumsdk.tapjoyadapter.impl

import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.tapjoy.TJPlacement
import com.tapjoy.TJPlacementVideoListener

class TapjoyVideoAdListener(
    val adListener: BasePartnerProxy.PartnerAdapterAdListener
) : TJPlacementVideoListener {
    override fun onVideoStart(tjPlacement: TJPlacement) {
        // no-op
    }

    override fun onVideoComplete(tjPlacement: TJPlacement) {
        // Completion is treated as a reward, passing the placement, an empty string and no error.
        adListener.onAdapterRewardedAd(tjPlacement, "", null)
    }

    override fun onVideoError(tjPlacement: TJPlacement, error: String) {
        // no-op
    }
}
