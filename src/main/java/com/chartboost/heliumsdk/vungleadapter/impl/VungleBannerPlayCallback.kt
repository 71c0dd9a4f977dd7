package com.chartboost.heliumsdk.vungleadapter.impl

import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.chartboost.heliumsdk.vungleadapter.VungleAdapter
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.error.VungleException

/**
 * A [PlayAdCallback] for a Vungle banner.
 *
 * @param listener The [BasePartnerProxy.PartnerAdapterAdListener] that will be notified of ad-related events related to the underlying Vungle Ads SDK.
 * @param adapter The [VungleAdapter] instance associated with this Vungle banner.
 * @param placementId The Vungle placement ID associated with this Vungle banner.
 */
class VungleBannerPlayCallback(
    private val listener: BasePartnerProxy.PartnerAdapterAdListener,
    private val adapter: VungleAdapter,
    private val placementId: String
) : PlayAdCallback {
    /**
     * Ad start is reported as "showed" and ad viewed as the impression. These are two separate
     * listener events.
     */
    override fun onAdStart(id: String) {
        listener.onAdapterShowedAd(
            id,
            null
        ) // Notify the mediation SDK we have actually just displayed the ad.
    }

    /**
     * Neither onAdEnd overload is forwarded, so end, reward, leave-app and creative id events
     * never reach the listener.
     */
    override fun onAdEnd(id: String, completed: Boolean, isCTAClicked: Boolean) {
        /* no-op */
    }

    override fun onAdEnd(id: String) {
        /* no-op */
    }

    override fun onAdClick(id: String) {
        listener.onAdapterClickedAd(
            id,
            null
        ) // Notify the mediation SDK that we have been clicked.
    }

    override fun onAdRewarded(id: String) {
        /* no-op */
    }

    override fun onAdLeftApplication(id: String) {
        /* no-op */
    }

    override fun creativeId(creativeId: String) {
        /* no-op */
    }

    override fun onAdViewed(id: String) {
        listener.onAdapterRecordedImpression(
            id,
            null
        ) // Notify the mediation SDK that we have successfully logged the ad impression.
    }

    /**
     * A show failure is reported through onAdapterShowedAd with an error, not through a separate
     * failure call.
     */
    override fun onError(placementReferenceId: String, exception: VungleException) {
        // The bid response is removed using the placementId given to the constructor, not the
        // placementReferenceId passed here.
        adapter.bidResponses?.remove(placementId)
        listener.onAdapterShowedAd(
            placementReferenceId,
            HeliumAdError(
                "Vungle banner show error $placementReferenceId ${exception.message}",
                7
            ) // Notify the mediation SDK
        )
    }
}
