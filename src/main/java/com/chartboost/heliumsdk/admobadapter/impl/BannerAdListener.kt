/*
 * Relays AdMob banner events for one AdView to the partner listener, so loads, load failures,
 * clicks and impressions reach the caller through the adapter's generic callbacks. On each
 * successful load it replaces the adapter's shared bannerView weak reference, so that field
 * follows the most recently loaded banner.
 */
package com.chartboost.heliumsdk.admobadapter.impl

import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.admobadapter.AdMobAdapter
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import java.lang.ref.WeakReference

class BannerAdListener(
    val listener: BasePartnerProxy.PartnerAdapterAdListener,
    val adView: AdView,
    val adapter: AdMobAdapter
) :
    AdListener() {
    override fun onAdLoaded() {
        // Destroy the previously loaded banner, unless it is this view loading again, and keep a
        // weak reference to this one
        adapter.bannerView?.let {
            it.get()?.takeIf { old -> old !== adView }?.destroy()
            // Clearing empties the replaced reference, so it no longer reaches the old view.
            it.clear()
        }
        adapter.bannerView = WeakReference(adView)
        listener.onAdapterLoadedAd(adView, null)
    }

    /**
     * A failed load reuses the load callback, with a null view and an error.
     */
    override fun onAdFailedToLoad(adError: LoadAdError) {
        listener.onAdapterLoadedAd(
            null,
            HeliumAdError(
                "Failed to load banner ad: $adError",
                7
            )
        )
    }

    override fun onAdOpened() {}
    override fun onAdClicked() {
        listener.onAdapterClickedAd(adView, null)
    }

    override fun onAdImpression() {
        listener.onAdapterRecordedImpression(adView, null)
    }

    override fun onAdClosed() {}
}
