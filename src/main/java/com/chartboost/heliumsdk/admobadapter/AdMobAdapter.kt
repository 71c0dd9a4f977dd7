package com.chartboost.heliumsdk.admobadapter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.admobadapter.impl.BannerAdListener
import com.chartboost.heliumsdk.admobadapter.impl.InterstitialLoadCallback
import com.chartboost.heliumsdk.admobadapter.impl.RewardedLoadCallback
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.domain.PreBidSettings
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.chartboost.heliumsdk.utils.HeliumAdapter
import com.chartboost.heliumsdk.utils.LogController
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import java.lang.ref.WeakReference

/**
 * A class that forwards Helium SDK API calls to the AdMob Android SDK.
 */
class AdMobAdapter : HeliumAdapter {
    /**
     * Keep track of whether the user has consented to personalized ads for use in adding the
     * "npa" flag in the AdRequest.
     */
    private var personalizedAds = true

    /**
     * Keep track of whether GDPR applies. If it does, we will use the user's consent to decide
     * whether to add the "npa" flag.
     */
    private var gdprApplies = false

    /**
     * Keep track of the value of "HasGivenConsent" from the CCPA IAB String. If null, it was not
     * initialized by Helium yet.
     */
    private var ccpaConsent: Boolean? = null

    // Keep track of the banner view for later.
    var bannerView: WeakReference<AdView>? = null

    /**
     * Initialize the AdMob Android SDK so that it is ready to request ads.
     */
    override fun setUp(context: Context, credentials: HashMap<*, *>, partnerAdapterInitListener: BasePartnerProxy.PartnerAdapterInitListener) {
        // Initialize AdMob asynchronously.
        MobileAds.initialize(context) { status ->
            val mobileAdsAdapterStatus = status.adapterStatusMap[MobileAds::class.java.name]

            // Determine what kind of callback to send back to Helium.
            if (mobileAdsAdapterStatus != null) {
                // AdMob's own status is looked up under the MobileAds class name. Any state other
                // than READY is reported as a failure with its state and description.
                when (mobileAdsAdapterStatus.initializationState) {
                    AdapterStatus.State.READY -> {
                        // Initialization is successful. Send a successful init result back.
                        partnerAdapterInitListener.onAdapterInit(null)
                    }
                    else -> {
                        // Initialization is not successful. Send a failed init result back.
                        val error =
                            "Failed to start. Initialization State: " + mobileAdsAdapterStatus.initializationState + ". Description: " + mobileAdsAdapterStatus.description
                        partnerAdapterInitListener.onAdapterInit(Error(error))
                    }
                }
            } else {
                // Initialization is not successful. Send a failed init result back.
                val error = "Failed to start AdMob. Initialization status is null."
                partnerAdapterInitListener.onAdapterInit(Error(error))
            }
        }
    }

    /**
     * Build the appropriate AdRequest depending on the user's privacy consent status.
     */
    fun buildAdRequest(): AdRequest {
        val bundle = Bundle()

        if (!personalizedAds) {
            bundle.putString("npa", "1")
            LogController.d("[Privacy] [AdMobAdapter] buildPrivacyConsents npa set 1")
        }

        // A null value means setCCPA was never called, so no US privacy string is sent.
        when (ccpaConsent) {
            true -> {
                bundle.putString("IABUSPrivacy_String", "1YN-")
                LogController.d("[Privacy] [AdMobAdapter] buildPrivacyConsents \"IABUSPrivacy_String\" set \"1YN-\"")
            }
            false -> {
                bundle.putString("IABUSPrivacy_String", "1YY-")
                LogController.d("[Privacy] [AdMobAdapter] buildPrivacyConsents \"IABUSPrivacy_String\" set \"1YY-\"")
            }
            null -> {}
        }

        // The extras bundle is attached only when a privacy key was added; with the defaults
        // (personalized ads on, CCPA never set) the request has no extras at all.
        return if (!bundle.isEmpty) {
            AdRequest.Builder().addNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter::class.java, bundle).build()
        } else {
            AdRequest.Builder().build()
        }
    }

    /**
     * Load an ad for the programmatic ad mediation Helium flow. This can be an interstitial,
     * rewarded, or banner ad. The result is reported through partnerAdapterAdListener.
     */
    override fun load(
        context: Context,
        adType: Int,
        bid: Bid,
        partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener
    ) {
        // Loading is posted to the main looper, so AdMob is always called on the main thread
        // whatever thread called load. The result arrives later through the listener.
        val handler = Handler(context.applicationContext.mainLooper)
        handler.post {
            loadAdOnMain(adType, context, bid, partnerAdapterAdListener)
        }
    }

    // Ad types: 0 = interstitial, 1 = rewarded, 2 = banner.
    private fun loadAdOnMain(
        adType: Int,
        context: Context,
        bid: Bid,
        partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener
    ) {
        // An adType other than 0, 1 or 2 loads nothing, and the listener is never called.
        when (adType) {
            0 -> {
                InterstitialAd.load(
                    context,
                    bid.partnerPlacementName,
                    buildAdRequest(),
                    InterstitialLoadCallback(partnerAdapterAdListener)
                )
            }
            1 -> {
                RewardedAd.load(
                    context,
                    bid.partnerPlacementName,
                    buildAdRequest(),
                    RewardedLoadCallback(partnerAdapterAdListener)
                )
            }
            2 -> {
                val adView: AdView = AdView(context).apply {
                    adListener = BannerAdListener(partnerAdapterAdListener, this, this@AdMobAdapter)
                    // Any size other than these three falls back to the standard banner.
                    adSize = when (bid.size) {
                        HeliumBannerAd.Size.STANDARD -> AdSize.BANNER
                        HeliumBannerAd.Size.MEDIUM -> AdSize.MEDIUM_RECTANGLE
                        HeliumBannerAd.Size.LEADERBOARD -> AdSize.LEADERBOARD
                        else -> AdSize.BANNER
                    }
                    adUnitId = bid.partnerPlacementName
                }
                // Load the ad.
                adView.loadAd(buildAdRequest())
            }
        }
    }

    /**
     * Invalidate and dispose of an ad for the programatic ad mediation Helium flow.
     */
    override fun invalidate(context: Context?, ad: Any) {

        (ad as? AdView)?.let {
            it.destroy()

            val view = bannerView
            // Any AdView is destroyed, but the held reference is cleared only when it points at
            // this same instance. Other ad objects are ignored here.
            if (view != null && it === view.get()) {
                view.clear()
                bannerView = null
            }
        }
    }

    /**
     * Pre-bidding adds nothing beyond the default behaviour.
     */
    override suspend fun preBid(context: Context, settings: PreBidSettings): HeliumAdError? {
        return super.preBid(context, settings)
    }

    /**
     * Show an ad for the programmatic ad mediation Helium flow. This method is called when the user
     * is ready to show an ad they have already loaded. Banners are made visible.
     */
    override fun show(
        context: Context,
        adUnitID: String,
        adType: Int,
        ad: Any,
        partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener
    ) {
        // Like load, show is posted to the main looper and returns before the ad is shown.
        val handler = Handler(context.applicationContext.mainLooper)
        handler.post {
            showAdOnMain(adType, context, partnerAdapterAdListener, ad)
        }
    }

    // Ad types: 0 = interstitial, 1 = rewarded, 2 = banner.
    private fun showAdOnMain(
        adType: Int,
        context: Context,
        partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener,
        ad: Any
    ) {
        // The ad must match adType; for example, a RewardedAd passed with adType 0 fails its cast.
        // An unknown adType shows nothing and calls no listener.
        when (adType) {
            0 -> {
                // Full-screen ads need an Activity. Otherwise the failure is reported through
                // onAdapterShowedAd with an error instead of a show.
                if (context is Activity) {
                    (ad as InterstitialAd).show(context)
                } else
                    partnerAdapterAdListener.onAdapterShowedAd(
                        ad,
                        HeliumAdError(
                            "Failed to show ad: Context is not an Activity",
                            7
                        ))
            }
            1 -> {
                if (context is Activity) {
                    (ad as RewardedAd).show(context) {
                        // The reward is passed as "type : amount", for example type "coins" with
                        // amount 10 gives "coins : 10".
                        partnerAdapterAdListener.onAdapterRewardedAd(ad, it.type + " : " + it.amount, null)
                    }
                } else partnerAdapterAdListener.onAdapterShowedAd(
                    ad,
                    HeliumAdError(
                        "Failed to show ad: Context is not an Activity",
                        7
                    ))
            }
            // Banners are already loaded into the view, so showing only makes it visible and
            // reports success at once.
            2 -> {
                (ad as AdView).visibility = View.VISIBLE
                partnerAdapterAdListener.onAdapterShowedAd(ad, null)
            }
        }
    }

    /**
     * Return true when the given ad is an AdMob interstitial, rewarded or banner ad.
     */
    override fun readyToShow(adType: Int, ad: Any): Boolean {
        // adType is not checked, so any of the three AdMob ad kinds counts as ready for any type.
        return (ad is InterstitialAd) || (ad is RewardedAd) || (ad is AdView)
    }

    /**
     * Helium SDK calls this method to notify a partner network about whether GDPR applies.
     */
    override fun setGDPR(gdpr: Boolean) {
        gdprApplies = gdpr

        LogController.d("[Privacy] [AdMobAdapter] isGDPR set $gdpr")
    }

    /**
     * Helium SDK calls this method to notify a partner network about the user's GDPR consent.
     * Personalized ads are turned off when GDPR applies and consent is not given.
     */
    override fun setUserConsent(consent: Boolean) {
        // Consent is applied only if setGDPR(true) came first; a later consent of true turns
        // personalized ads back on.
        if (gdprApplies) {
            personalizedAds = consent

            LogController.d("[Privacy] [AdMobAdapter] personalizedAds set $consent")
        }
    }

    /**
     * Helium SDK calls this method to notify a partner network about the CCPA consent of the user.
     * Add the appropriate IAB string for the "hasGivenConsent" value.
     */
    override fun setCCPA(hasGivenConsent: Boolean) {
        ccpaConsent = hasGivenConsent

        LogController.d("[Privacy] [AdMobAdapter] ccpaHasGivenConsent set $hasGivenConsent")
    }

    /**
     * Helium SDK calls this method to notify a partner network about any COPPA information such as;
     * isUserUnderAgeOfConsent. Update AdMob's child-directed treatment flag accordingly.
     */
    override fun setCOPPA(isUserUnderAgeOfConsent: Boolean) {
        val childDirectedTreatment = if (isUserUnderAgeOfConsent)
            RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
        else
            RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE

        LogController.d("[Privacy] [AdMobAdapter] tagForChildDirectedTreatment set $childDirectedTreatment")

        // This changes the process-wide MobileAds configuration. Rebuilding from the current one
        // keeps every other setting and changes only the child-directed tag for all later
        // requests.
        MobileAds.setRequestConfiguration(
            MobileAds.getRequestConfiguration().toBuilder()
                .setTagForChildDirectedTreatment(childDirectedTreatment)
                .build()
        )
        LogController.d("[Privacy] [AdMobAdapter] MobileAds#setRequestConfiguration(MobileAds#getRequestConfiguration##setTagForChildDirectedTreatment($childDirectedTreatment))")
    }

    /**
     * Get the proprietary, bidder-specific mutable details.
     */
    override fun getBidderMutables(): HashMap<String, String> {
        // Each call returns a new empty map.
        return hashMapOf()
    }

    /**
     * Get the proprietary, bidder-specific constant details.
     */
    override fun getBidderConstants(): HashMap<String, String> {
        return hashMapOf()
    }

    /**
     * Get the partner's SDK version, in string format.
     */
    override fun getVersion(): String {
        // This is the AdMob SDK version string, not this adapter's version.
        return MobileAds.getVersionString()
    }

}
