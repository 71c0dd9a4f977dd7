package com.chartboost.heliumsdk.pangleadapter.impl

import android.view.View
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.pangleadapter.PangleAdapter
import com.chartboost.heliumsdk.proxies.BasePartnerProxy.PartnerAdapterAdListener
import java.lang.ref.WeakReference

/**
 * This class controls how Banner Loading is handled in the Pangle Adapter
 *
 * @property adListener A listener which will be alerted to any success/failure to fill.
 * @property adIdentifier - String in order to identify which Ad is being displayed
 * @property adapter - PangleAdapter instance that contains methods and properties for the parent adapter.
 */
class PangleBannerLoadListener(
    private val adListener: PartnerAdapterAdListener,
    private val adIdentifier: String,
    private val adapter: PangleAdapter
) : TTAdNative.NativeExpressAdListener {

    /**
     * Failure is reported against adIdentifier because no ad object exists yet; the Pangle error
     * code is dropped and only the message is kept.
     */
    override fun onError(code: Int, message: String) {
        adListener.onAdapterLoadedAd(
            adIdentifier,
            HeliumAdError("Pangle request failed: $message", 7)
        )
    }

    /**
     * Getting an ad here is not yet a fill: the load is reported only once the ad renders. Only
     * the first ad in the list is used.
     */
    override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
        if (!ads.isNullOrEmpty()) {
            // compareAndSet only moves the flag from false to true, so repeat loads leave it set;
            // nothing here clears it.
            adapter.bannerLoaded.compareAndSet(false, true)
            ads.first().run {
                setExpressInteractionListener(
                    BannerInteractionListener(adListener, this, adapter)
                )
                // The listener is attached before render() so its onRenderSuccess and onRenderFail
                // callbacks have somewhere to go.
                render()
            }
        } else {
            // A null list and an empty list are both reported as a failed load for this
            // identifier.
            adListener.onAdapterLoadedAd(
                adIdentifier,
                HeliumAdError("Pangle request failed: no banner found", 7)
            )
        }
    }

    /**
     * This class notifies the adListener of Banner interaction callbacks
     *
     * @property ad The object containing the view to be shown
     * @property adListener A listener which will be alerted to any success/failure to fill.
     */
    class BannerInteractionListener(
        private val adListener: PartnerAdapterAdListener,
        private val ad: TTNativeExpressAd,
        private val adapter: PangleAdapter,
    ) : TTNativeExpressAd.ExpressAdInteractionListener {
        override fun onAdClicked(view: View, type: Int) {
            adListener.onAdapterClickedAd(view, null)
        }

        /**
         * Impressions are not forwarded to adListener.
         */
        override fun onAdShow(view: View, type: Int) {}

        /**
         * A render failure is reported as a show error keyed by the ad object. The ad is destroyed
         * here because no reference to it is kept.
         */
        override fun onRenderFail(view: View, msg: String, code: Int) {
            adListener.onAdapterShowedAd(
                ad,
                HeliumAdError(msg, 7)
            )
            ad.destroy()
        }

        /**
         * The rendered view, not the ad, is passed on as the loaded result. The previous banner is
         * destroyed before bannerRef is replaced, so at most one banner is tracked.
         */
        override fun onRenderSuccess(view: View, width: Float, height: Float) {
            adListener.onAdapterLoadedAd(view, null)
            adapter.bannerRef?.get()?.destroy()
            adapter.bannerRef?.clear()
            adapter.bannerRef = WeakReference(ad)
        }
    }
}
