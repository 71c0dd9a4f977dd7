/*
 * Receives the result of one AdMob rewarded load and reports it to the partner listener, giving
 * the ad on success, or a null ad and an error on failure.
 */
package com.chartboost.heliumsdk.admobadapter.impl

import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class RewardedLoadCallback(val listener: BasePartnerProxy.PartnerAdapterAdListener) : RewardedAdLoadCallback() {
    override fun onAdLoaded(rewardedAd: RewardedAd) {
        // Attaching the show callback before reporting the load puts it in place before the
        // listener receives the ad.
        rewardedAd.fullScreenContentCallback = RewardedFullScreenCallback(listener, rewardedAd)
        listener.onAdapterLoadedAd(rewardedAd, null)
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        listener.onAdapterLoadedAd(
            null,
            HeliumAdError(
                "Failed to load rewarded ad: $loadAdError",
                7
            )
        )
    }
}
