/*
 * Maps the full-screen lifecycle of one loaded rewarded ad onto the partner listener and passes
 * that same ad to each callback. Dismissal becomes a close and an impression is recorded as it
 * happens.
 */
package com.chartboost.heliumsdk.admobadapter.impl

import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.rewarded.RewardedAd

class RewardedFullScreenCallback(
    val listener: BasePartnerProxy.PartnerAdapterAdListener,
    val rewardedAd: RewardedAd
) :
    FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        listener.onAdapterClosedAd(rewardedAd, null)
    }

    /**
     * A show failure reuses the showed callback with a non-null error, so the listener must check
     * the error to tell it from success.
     */
    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        listener.onAdapterShowedAd(
            rewardedAd,
            HeliumAdError(
                "Failed to show rewarded ad: $adError",
                7
            )
        )
    }

    override fun onAdShowedFullScreenContent() {
        listener.onAdapterShowedAd(rewardedAd, null)
    }

    override fun onAdImpression() {
        listener.onAdapterRecordedImpression(rewardedAd, null)
    }
}
