/*
 * Relays Amazon Publisher Services banner events to the Helium partner listener. Each callback
 * ignores the view it receives and reports the banner held by the adapter's bannerView, so the
 * adapter must store that banner before events arrive. Most events are posted to the main
 * dispatcher in a fresh coroutine scope, but load success runs on the calling thread.
 */
package com.chartboost.heliumsdk.apsadapter.impl

import android.view.View

import com.amazon.device.ads.DTBAdBannerListener
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.apsadapter.ApsAdapter
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.proxies.BasePartnerProxy

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Listener for Amazon Publisher Services banners.
 */
internal class AmazonBannerListener(
    private val adapter: ApsAdapter,
    private val listener: BasePartnerProxy.PartnerAdapterAdListener,
    private val bid: Bid
) : DTBAdBannerListener {

    override fun onAdClicked(adView: View) {
        CoroutineScope(Dispatchers.Main).launch {
            // If the adapter's banner is gone, the click is still reported, with a null ad.
            listener.onAdapterClickedAd(adapter.bannerView?.get(), null)
        }
    }

    override fun onAdClosed(adView: View) {
        CoroutineScope(Dispatchers.Main).launch {
            listener.onAdapterClosedAd(adapter.bannerView?.get(), null)
        }
    }

    override fun onAdFailed(adView: View) {
        CoroutineScope(Dispatchers.Main).launch {
            // A banner failure is reported as a failed load, with no ad and error code 7.
            listener.onAdapterLoadedAd(
                null,
                HeliumAdError("Amazon Publisher Services ad failed.", 7)
            )
        }
    }

    override fun onAdLeftApplication(view: View) {
        // Not Applicable.
    }

    /**
     * Runs without switching threads; if the stored banner is missing, the elvis branch reports a
     * failed load with code 0 and the bid's placement name.
     */
    override fun onAdLoaded(adView: View) {
        // The adapter's banner view is given to Helium upon load success.
        adapter.bannerView?.get()?.let {
            listener.onAdapterLoadedAd(it, null)
        } ?: listener.onAdapterLoadedAd(
            null,
            HeliumAdError("Amazon Publisher Services Banner ${bid.partnerPlacementName} not found when loaded.", 0)
        )
    }

    override fun onAdOpen(adView: View) {
        CoroutineScope(Dispatchers.Main).launch {
            listener.onAdapterShowedAd(adapter.bannerView?.get(), null)
        }
    }

    override fun onImpressionFired(adView: View) {
        CoroutineScope(Dispatchers.Main).launch {
            listener.onAdapterRecordedImpression(adapter.bannerView?.get(), null)
        }
    }
}
