/*
 * Receives inline factory load results and reports them to the Helium listener. Neither callback
 * runs its work directly. Each posts to the adapter's mainHandler, so the view and the listener
 * are handled on that handler's thread. On success, the adapter keeps at most one inline view: the
 * previous view is destroyed and its reference cleared before the new view is hidden and stored.
 * The companion functions take every input as a parameter.
 */
package com.chartboost.heliumsdk.yahooadapter.impl

import android.view.View
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.chartboost.heliumsdk.yahooadapter.YahooAdapter
import com.verizon.ads.ErrorInfo
import com.verizon.ads.inlineplacement.InlineAdFactory
import com.verizon.ads.inlineplacement.InlineAdView
import java.lang.ref.WeakReference

class InlineAdLoadListener(
    private val adapter: YahooAdapter,
    private val listener: BasePartnerProxy.PartnerAdapterAdListener,
) : InlineAdFactory.InlineAdFactoryListener {
    override fun onLoaded(inlineAdFactory: InlineAdFactory, inlineAdView: InlineAdView) {
        adapter.mainHandler.post {
            handleInlineLoaded(adapter,inlineAdView,listener);
        }
    }

    override fun onError(inlineAdFactory: InlineAdFactory, errorInfo: ErrorInfo) {
        adapter.mainHandler.post {
            reportLoadError(listener,errorInfo)
        }
    }

    companion object{

        fun reportLoadError(listener: BasePartnerProxy.PartnerAdapterAdListener, errorInfo: ErrorInfo)
        {
            // On failure, the ad is null and errorInfo.description becomes the error message.
            listener.onAdapterLoadedAd(null,HeliumAdError(errorInfo.description,7))
        }

        fun handleInlineLoaded(adapter: YahooAdapter, inlineAdView: InlineAdView,listener: BasePartnerProxy.PartnerAdapterAdListener)
        {

            // Destroy any leftovers
            adapter.inlineAdViewRef?.get()?.destroy();
            // Clearing the old WeakReference means any other holder of it also sees null.
            adapter.inlineAdViewRef?.clear();

            // Hide the view, and store a reference to it
            inlineAdView.visibility = View.INVISIBLE;
            // The reference is weak. If nothing else holds the view strongly, it can be collected,
            // and the destroy above then does nothing on the next load.
            adapter.inlineAdViewRef = WeakReference(inlineAdView);

            // Notify Helium
            listener.onAdapterLoadedAd(inlineAdView,null);
        }

    }
}
