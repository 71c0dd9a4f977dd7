/*
 * Translates inline banner callbacks from the Verizon ads SDK into calls on the Helium partner
 * listener. Only three callbacks forward anything: an "adImpression" event records an impression,
 * a click reports a click, and an error reports a show with a HeliumAdError. Refresh, expand,
 * collapse, resize and leaving the app are ignored, and no state is kept between events.
 */
package com.chartboost.heliumsdk.yahooadapter.impl

import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.verizon.ads.ErrorInfo
import com.verizon.ads.inlineplacement.InlineAdView

class InlineAdEventForwarder(
    private val listener: BasePartnerProxy.PartnerAdapterAdListener,
) : InlineAdView.InlineAdListener{
    override fun onAdRefreshed(inlineAdView: InlineAdView) {
    }

    /**
     * Any other event id is dropped, and the map argument is never read.
     */
    override fun onEvent(inlineAdView: InlineAdView, source: String, eventId: String, map: MutableMap<String, Any>?) {
        // Register impression
        if (eventId == "adImpression") {
            listener.onAdapterRecordedImpression(inlineAdView,null);
        }
    }

    override fun onAdLeftApplication(inlineAdView: InlineAdView) {
    }

    override fun onExpanded(inlineAdView: InlineAdView) {
    }

    override fun onCollapsed(inlineAdView: InlineAdView) {
    }

    override fun onError(inlineAdView: InlineAdView, errorInfo: ErrorInfo) {
        // The message includes errorInfo through string concatenation, so it carries whatever its
        // toString returns.
        listener.onAdapterShowedAd(inlineAdView,HeliumAdError("[YahooAdapter] Show inline error " + errorInfo,7))
    }

    override fun onClicked(inlineAdView: InlineAdView) {
        listener.onAdapterClickedAd(inlineAdView,null)
    }

    override fun onResized(inlineAdView: InlineAdView) {
    }

}
