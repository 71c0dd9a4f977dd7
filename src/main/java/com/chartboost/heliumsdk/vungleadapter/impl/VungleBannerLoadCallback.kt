package com.chartboost.heliumsdk.vungleadapter.impl

import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.chartboost.heliumsdk.vungleadapter.VungleAdapter
import com.vungle.warren.Banners
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.VungleBanner
import com.vungle.warren.error.VungleException
import java.lang.ref.WeakReference

/**
 * A [LoadAdCallback] for a Vungle banner.
 *
 * @param adapter The [VungleAdapter] instance associated with this Vungle banner.
 * @param bid The [Bid] associated with this Vungle banner request.
 * @param listener The [BasePartnerProxy.PartnerAdapterAdListener] that will be notified of ad-related events related to the underlying ad network.
 */
class VungleBannerLoadCallback(
    private val adapter: VungleAdapter,
    private val bid: Bid,
    private val listener: BasePartnerProxy.PartnerAdapterAdListener
) : LoadAdCallback {
    /**
     * Stores this placement as the current banner placement, then replaces any banner the adapter
     * was tracking, so the adapter tracks at most one banner.
     */
    override fun onAdLoad(placementId: String) {
        adapter.bannerPlacementName = placementId
        // The old banner is destroyed and its reference cleared before a new one is created.
        adapter.bannerRef?.get()?.destroyAd()
        adapter.bannerRef?.clear()
        val vungleBanner = Banners.getBanner(
            placementId,
            adapter.getBidResponse(bid.partnerPlacementName),
            adapter.bannerAdConfig,
            VungleBannerPlayCallback(listener, adapter, placementId)
        ) // Create the Vungle banner ad object
        // If getBanner returns null, the load fails with error code 7.
        if (vungleBanner != null) {
            // A WeakReference does not keep the banner alive by itself.
            adapter.bannerRef = WeakReference(vungleBanner)
            vungleBanner.setAdVisibility(false) // Do not show the ad until show() is called
            listener.onAdapterLoadedAd(vungleBanner, null) // Notify the mediation SDK
        } else {
            listener.onAdapterLoadedAd(placementId, HeliumAdError("Vungle failed to load Banner Ad: no banner", 7))
        }
    }

    override fun onError(placementId: String, exception: VungleException) {
        // The bid response stored under this placement is removed before the failure is reported
        // with error code 7.
        adapter.bidResponses?.remove(placementId)
        listener.onAdapterLoadedAd(
            placementId,
            HeliumAdError(
                "Vungle failed to load Banner Ad: " +
                        "code (${exception.exceptionCode}) message: ${exception.message}",
                7
            ) // Notify the mediation SDK
        )
    }
}
