/*
 * Forwards interstitial show-time callbacks to the Helium listener and, for one ad type, grants a
 * reward. A reward is possible only when adType is 1 and an "onVideoComplete" event arrives. The
 * reward flag lives on the shared YahooAdapter, not on this forwarder, so this class sets it but
 * never clears it. Impressions, clicks, shows and closes pass straight through. Errors also go to
 * onAdapterShowedAd, carrying a HeliumAdError.
 */
package com.chartboost.heliumsdk.yahooadapter.impl

import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.chartboost.heliumsdk.yahooadapter.YahooAdapter
import com.verizon.ads.ErrorInfo
import com.verizon.ads.interstitialplacement.InterstitialAd

class InterstitialAdEventForwarder(
    private val listener: BasePartnerProxy.PartnerAdapterAdListener,
    private val adapter: YahooAdapter,
    private val adType: Int
) : InterstitialAd.InterstitialAdListener {
    override fun onEvent(
        interstitialAd: InterstitialAd,
        source: String,
        eventId: String,
        args: MutableMap<String, Any>?
    ) {
        // Other event ids are ignored, and args is never read.
        when (eventId) {
            "adImpression" -> {
                listener.onAdapterRecordedImpression(interstitialAd,null);
            }
            "onVideoComplete" -> {
                // Reward only once, and only for ad type 1
                if (!adapter.rewardGranted && adType == 1) {
                    listener.onAdapterRewardedAd(interstitialAd, " ",null)
                    // The flag is set after the reward call. For example, two completions with
                    // adType 1 yield one reward, because the second finds the flag true.
                    adapter.rewardGranted = true
                }
            }
        }
    }

    /**
     * Every close is forwarded; closing does not change rewardGranted.
     */
    override fun onClosed(interstitialAd: InterstitialAd) {
        listener.onAdapterClosedAd(interstitialAd,null)
    }

    override fun onAdLeftApplication(interstitialAd: InterstitialAd) {
    }

    override fun onError(interstitialAd: InterstitialAd, errorInfo: ErrorInfo) {
        // Shows and errors share onAdapterShowedAd, so the listener must tell them apart by the
        // error argument.
        listener.onAdapterShowedAd(interstitialAd,HeliumAdError("[YahooAdapter] Show error " + errorInfo,7))
    }

    override fun onClicked(interstitialAd: InterstitialAd) {
        listener.onAdapterClickedAd(interstitialAd,null)
    }

    override fun onShown(interstitialAd: InterstitialAd) {
        listener.onAdapterShowedAd(interstitialAd,null)
    }
}
