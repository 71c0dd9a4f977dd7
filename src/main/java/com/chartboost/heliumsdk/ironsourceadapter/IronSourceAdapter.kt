package com.chartboost.heliumsdk.ironsourceadapter

import android.app.Activity
import android.content.Context
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.domain.PreBidSettings
import com.chartboost.heliumsdk.ironsourceadapter.impl.InterstitialAdListener
import com.chartboost.heliumsdk.ironsourceadapter.impl.RewardedVideoAdListener
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.chartboost.heliumsdk.utils.HeliumAdapter
import com.chartboost.heliumsdk.utils.LogController
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.utils.IronSourceUtils

/**
 * Adapter for the IronSource demand-only SDK. adType 0 means interstitial and 1 means rewarded
 * video in load, readyToShow and show.
 */
class IronSourceAdapter : HeliumAdapter {
    /**
     * Starts false, so setUserConsent drops consent until setGDPR(true) is called. Consent sent
     * before that is not replayed.
     */
    var gdpr = false

    override fun getVersion(): String {
        return IronSourceUtils.getSDKVersion()
    }

    override fun getBidderMutables(): HashMap<String, String> {
        return hashMapOf()
    }

    override fun getBidderConstants(): HashMap<String, String> {
        return hashMapOf()
    }

    override fun setUp(
        context: Context,
        credentials: HashMap<*, *>,
        partnerAdapterInitListener: BasePartnerProxy.PartnerAdapterInitListener
    ) {
        // If we don't have the key, we cannot proceed. Return an error.
        val key = credentials["app_key"] as String?
        if (key == null) {
            // A non-String value under app_key makes the cast above throw ClassCastException, so
            // it never reaches this error.
            partnerAdapterInitListener.onAdapterInit(
                Error("Missing init credentials.")
            )
            return
        }

        // Initialize the IronSource demand only SDK
        IronSource.setMediationType("Helium 2.9.0.0")
        // Only interstitial and rewarded video units are initialized, matching the two adType
        // branches in load.
        IronSource.initISDemandOnly(
            context, key, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO
        )

        // Notify the monetization partner of completion
        partnerAdapterInitListener.onAdapterInit(null)
    }

    // Give consent information to the monetization SDK, only when GDPR applies
    override fun setUserConsent(consent: Boolean) {
        // Consent is dropped, not stored, while gdpr is false.
        if (!gdpr) {
            return
        }

        IronSource.setConsent(consent)
        LogController.d("[Privacy] [IronSourceAdapter] IronSource#setConsent($consent)")
    }

    // Notify the monetization SDK if CCPA applies to a user
    override fun setCCPA(hasGivenConsent: Boolean) {
        when (hasGivenConsent) {
            true -> {
                IronSource.setMetaData("do_not_sell", "false")
                LogController.d("[Privacy] [IronSourceAdapter] IronSource#setMetaData(\"do_not_sell\", \"false\")")
            }
            else -> {
                IronSource.setMetaData("do_not_sell", "true")
                LogController.d("[Privacy] [IronSourceAdapter] IronSource#setMetaData(\"do_not_sell\", \"true\")")
            }
        }
    }

    // Notify the monetization SDK if COPPA applies to a user
    override fun setCOPPA(isSubject: Boolean) {
        when (isSubject) {
            true -> {
                IronSource.setMetaData("is_child_directed", "true")
                LogController.d("[Privacy] [IronSourceAdapter] IronSource#setMetaData(\"is_child_directed\", \"true\")")
            }
            else -> {
                IronSource.setMetaData("is_child_directed", "false")
                LogController.d("[Privacy] [IronSourceAdapter] IronSource#setMetaData(\"is_child_directed\", \"false\")")
            }
        }
    }

    // Notify the monetization SDK if GDPR applies to a user
    override fun setGDPR(gdpr: Boolean) {
        // Save this locally for setUserConsent.
        this.gdpr = gdpr

        LogController.d("[Privacy] [IronSourceAdapter] isGDPR set $gdpr")
    }

    // Request the SDK to load an ad, and notify the listener of load success/failure
    override fun load(context: Context, adType: Int, bid: Bid, partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener) {
        // The SDK load calls need an Activity. Any other Context fails at once with a load error,
        // and the SDK is never called.
        val activity = context as? Activity
        if (activity == null) {
            partnerAdapterAdListener.onAdapterLoadedAd(
                null, HeliumAdError("Ironsource requires an activity context reference.", 7)
            )
            return
        }

        // Any adType other than 0 or 1 makes no SDK call and sends no listener callback.
        when (adType) {
            0 -> {
                // This value is the id passed to the SDK and the one the listener later checks for
                // readiness.
                val id = bid.partnerPlacementName

                // Provide the IronSource SDK with a listener to process the provided callbacks
                IronSource.setISDemandOnlyInterstitialListener(
                    InterstitialAdListener(id, partnerAdapterAdListener)
                )

                // Attempt to load an interstitial ad
                IronSource.loadISDemandOnlyInterstitial(activity, id)
            }
            1 -> {
                val id = bid.partnerPlacementName

                // Provide the IronSource SDK with a listener to process the provided callbacks
                IronSource.setISDemandOnlyRewardedVideoListener(
                    RewardedVideoAdListener(id, partnerAdapterAdListener)
                )

                // Attempt to load a rewarded video ad
                IronSource.loadISDemandOnlyRewardedVideo(activity, id)
            }
        }
    }

    /**
     * Uses the default preBid, with no IronSource-specific step.
     */
    override suspend fun preBid(context: Context, settings: PreBidSettings): HeliumAdError? {
        return super.preBid(context, settings)
    }

    /**
     * ad must be the instance id as a String. Any other type, or an adType other than 0 or 1,
     * reports not ready.
     */
    override fun readyToShow(adType: Int, ad: Any): Boolean {
        return if (ad is String) {
            when (adType) {
                0 -> IronSource.isISDemandOnlyInterstitialReady(ad)
                1 -> IronSource.isISDemandOnlyRewardedVideoAvailable(ad)
                else -> false
            }
        } else {
            false
        }
    }

    /**
     * Shows by adUnitID. Open, close and failure events come through the listener registered
     * during load.
     */
    override fun show(context: Context, adUnitID: String, adType: Int, ad: Any, partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener) {
        when (adType) {
            0 -> IronSource.showISDemandOnlyInterstitial(adUnitID)
            1 -> IronSource.showISDemandOnlyRewardedVideo(adUnitID)
        }
    }

    // Nothing to release for IronSource ads
    override fun invalidate(context: Context?, ad: Any) {
    }
}
