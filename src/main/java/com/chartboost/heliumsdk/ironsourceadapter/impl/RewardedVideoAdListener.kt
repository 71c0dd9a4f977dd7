/*
 * Forwards IronSource demand-only rewarded video callbacks to the partner ad listener in the same
 * way as interstitials, and adds a reward event. Each callback passes the instance id through.
 * Success paths send a null error, while failures wrap the IronSource error message in a
 * HeliumAdError. The stored placement name is used only to check availability before a successful
 * load is reported.
 */
package com.chartboost.heliumsdk.ironsourceadapter.impl

import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener

class RewardedVideoAdListener(val placementName: String, val listener: BasePartnerProxy.PartnerAdapterAdListener) : ISDemandOnlyRewardedVideoListener {
    override fun onRewardedVideoAdClicked(instanceId: String) {
        listener.onAdapterClickedAd(instanceId, null)
    }

    override fun onRewardedVideoAdClosed(instanceId: String) {
        listener.onAdapterClosedAd(instanceId, null)
    }

    override fun onRewardedVideoAdLoadFailed(instanceId: String, error: IronSourceError) {
        listener.onAdapterLoadedAd(instanceId, HeliumAdError(error.errorMessage, 7))
    }

    /**
     * If the placement is not available, the success is dropped and the listener hears nothing for
     * this load.
     */
    override fun onRewardedVideoAdLoadSuccess(instanceId: String) {
        if (IronSource.isISDemandOnlyRewardedVideoAvailable(placementName)) {
            listener.onAdapterLoadedAd(instanceId, null)
        }
    }

    /**
     * Opening counts as both shown and an impression.
     */
    override fun onRewardedVideoAdOpened(instanceId: String) {
        listener.onAdapterShowedAd(instanceId, null)
        listener.onAdapterRecordedImpression(instanceId, null)
    }

    /**
     * The reward amount is passed as text, so an amount of 10 is sent as "10", and as null when
     * the SDK has no placement info for the instance.
     */
    override fun onRewardedVideoAdRewarded(instanceId: String) {
        listener.onAdapterRewardedAd(
            instanceId, IronSource.getRewardedVideoPlacementInfo(instanceId)?.rewardAmount?.toString(),
            null
        )
    }

    /**
     * A show failure goes through the same showed-ad callback as a successful open and differs
     * only in its non-null error.
     */
    override fun onRewardedVideoAdShowFailed(instanceId: String, error: IronSourceError) {
        listener.onAdapterShowedAd(instanceId, HeliumAdError(error.errorMessage, 7))
    }
}
