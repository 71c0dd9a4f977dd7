package com.chartboost.heliumsdk.apsadapter.impl

import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.proxies.BasePartnerProxy.PartnerAdapterAdListener

/**
 * Notifier for rewarded ad load callbacks
 *
 * @param listener a [PartnerAdapterAdListener] to notify Helium of ad events.
 */
class RewardedLoadNotifier(private val listener: PartnerAdapterAdListener) {
    /**
     * Always reports a failed load with code 13 and no ad, because this adapter has no rewarded
     * support.
     */
    suspend fun notifyLoadFailed() {
        listener.onAdapterLoadedAd(
            null,
            HeliumAdError("Amazon Publisher Services does not support rewarded ads.", 13)
        )
    }
}
