/*
 * Relays Tapjoy placement callbacks to a Helium PartnerAdapterAdListener, passing the TJPlacement
 * as the ad object each time and null where no error applies. Both a successful and a failed load
 * go through onAdapterLoadedAd; the listener tells them apart by whether the error argument is
 * null. Request success, purchase and reward callbacks do nothing here.
 */
package com.chartboost.heliumsdk.tapjoyadapter.impl

import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.tapjoy.TJActionRequest
import com.tapjoy.TJError
import com.tapjoy.TJPlacement
import com.tapjoy.TJPlacementListener

class TapjoyPlacementAdListener(
    val adListener: BasePartnerProxy.PartnerAdapterAdListener
) : TJPlacementListener {
    override fun onRequestSuccess(tjPlacement: TJPlacement) {
        // no-op
    }

    override fun onContentReady(tjPlacement: TJPlacement) {
        // The load is reported when content is ready rather than at request success, so the ad is
        // only treated as loaded once it can be shown.
        adListener.onAdapterLoadedAd(tjPlacement, null)
    }

    override fun onContentShow(tjPlacement: TJPlacement) {
        adListener.onAdapterShowedAd(tjPlacement, null)
        // The impression is reported together with the show, right after it.
        adListener.onAdapterRecordedImpression(tjPlacement, null)
    }

    override fun onContentDismiss(tjPlacement: TJPlacement) {
        adListener.onAdapterClosedAd(tjPlacement, null)
    }

    override fun onPurchaseRequest(
        tjPlacement: TJPlacement,
        tjActionRequest: TJActionRequest,
        s: String
    ) {
        // no-op
    }

    override fun onRewardRequest(
        tjPlacement: TJPlacement,
        tjActionRequest: TJActionRequest,
        s: String,
        i: Int
    ) {
        // no-op
    }

    override fun onClick(tjPlacement: TJPlacement) {
        adListener.onAdapterClickedAd(tjPlacement, null)
    }

    override fun onRequestFailure(tjPlacement: TJPlacement, tjError: TJError) {
        // The failure reuses the load callback with a non-null HeliumAdError that carries Tapjoy's
        // error code and message.
        adListener.onAdapterLoadedAd(
            tjPlacement,
            HeliumAdError("Tapjoy Request Failure: code ( ${tjError.code}), message: ${tjError.message}", 7)
        )
    }
}
