package com.chartboost.heliumsdk.applovinadapter

import android.content.Context
import android.os.Handler
import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.adview.AppLovinInterstitialAdDialog
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkSettings
import com.chartboost.heliumsdk.HeliumSdk
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.applovinadapter.impl.InterstitialLoadListener
import com.chartboost.heliumsdk.applovinadapter.impl.RewardedLoadListener
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.chartboost.heliumsdk.utils.HeliumAdapter
import com.chartboost.heliumsdk.utils.LogController
import java.lang.ref.WeakReference

/**
 * The Helium AppLovin adapter.
 */
class AppLovinAdapter : HeliumAdapter {

    /**
     * Holds whatever setUp last obtained, which may be null. load and createBanner check it and
     * report a load error while it is null.
     */
    private var sdk: AppLovinSdk? = null

    /**
     * The weak reference of the AppLovinAdView
     */
    private var banner: WeakReference<AppLovinAdView>? = null
    /**
     * No bidder values are supplied. Each call returns a new empty map.
     */
    override fun getBidderMutables(): HashMap<String, String> {
        return hashMapOf()
    }
    override fun getBidderConstants(): HashMap<String, String> {
        return hashMapOf()
    }
    override fun getVersion(): String {
        return AppLovinSdk.VERSION
    }

    /**
     * Both the settings and the instance get the application context, so the SDK does not hold the
     * caller's context, which may be an activity.
     */
    override fun setUp(
        context: Context,
        credentials: HashMap<*, *>,
        partnerAdapterInitListener: BasePartnerProxy.PartnerAdapterInitListener
    ) {
        // Initialize the SDK
        val instance = AppLovinSdk.getInstance(
            credentials["sdk_key"] as String?,
            AppLovinSdkSettings(context.applicationContext),
            context.applicationContext
        )
        // This is stored before the null check. A failed setUp therefore leaves sdk null, and
        // later loads fail at once instead of reaching AppLovin.
        sdk = instance

        if (instance == null) {
            partnerAdapterInitListener.onAdapterInit(Error("Failed to create AppLovin SDK"))
            return
        }

        // Notify the listener when the SDK is successfully initialized
        instance.initializeSdk { appLovinSdkConfiguration ->
            onSdkInitialized(
                instance,
                partnerAdapterInitListener,
                appLovinSdkConfiguration
            )
        }
    }

    override fun load(
        context: Context,
        adType: Int,
        bid: Bid,
        partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener
    ) {
        // Ensure initialization has occurred
        if (sdk == null) {
            partnerAdapterAdListener.onAdapterLoadedAd(
                null,
                HeliumAdError("Failed to load AppLovin ad, AppLovin SDK is null", 7)
            )
            return
        }

        // Ad types are 0 for interstitial, 1 for rewarded and 2 for banner. Any other value
        // returns without calling the listener.
        when (adType) {
            // Interstitial
            0 -> {
                val zoneId = bid.partnerPlacementName
                // The local copy lets the compiler smart-cast the mutable property to non-null.
                val sdk = sdk

                if (sdk == null) {
                    partnerAdapterAdListener.onAdapterLoadedAd(
                        null,
                        HeliumAdError(
                            "Failed to load interstitial. AppLovin SDK instance is null",
                            7
                        )
                    )
                    return
                }
                sdk.adService.loadNextAdForZoneId(zoneId, InterstitialLoadListener(partnerAdapterAdListener))
            }
            // Incentivized
            1 -> {
                val appLovinIncentivizedZoneId = bid.partnerPlacementName
                // The preload instance is not kept. showIncentivized creates a new instance and
                // passes the loaded AppLovinAd to it directly.
                AppLovinIncentivizedInterstitial.create(appLovinIncentivizedZoneId, sdk).preload(
                    RewardedLoadListener(
                        partnerAdapterAdListener
                    )
                )
            }
            // Banner
            2 -> {
                // AppLovinAdView is a view, so it is created on the main thread. The listener is
                // called later, never within load itself.
                Handler(context.mainLooper).post {
                    createBanner(context, bid.size, bid.partnerPlacementName, partnerAdapterAdListener)
                }
            }
            else -> {
            }
        }
    }

    override fun show(
        context: Context,
        adUnitID: String,
        adType: Int,
        ad: Any,
        partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener
    ) {
        // Anything that is not an AppLovin ad or banner view is reported as a show error with the
        // same object. The interstitial and rewarded paths cast to AppLovinAd, so an
        // AppLovinAdView there throws.
        if (ad !is AppLovinAd && ad !is AppLovinAdView) {
            partnerAdapterAdListener.onAdapterShowedAd(ad, HeliumAdError("Applovin failed to show ad", 7))
            return
        }

        when (adType) {
            // Interstitial
            0 -> {
                showInterstitial(ad, partnerAdapterAdListener)
            }
            // Incentivized
            1 -> {
                showIncentivized(ad, partnerAdapterAdListener)
            }
            // Banner
            2 -> {
                // Banners are rendered when they load, so showing one only reports shown and then
                // impression.
                partnerAdapterAdListener.onAdapterShowedAd(ad, null)
                partnerAdapterAdListener.onAdapterRecordedImpression(ad, null)
            }
            else -> {
            }
        }
    }

    /**
     * Only banner views are destroyed; other ad objects are ignored. The cached reference is
     * cleared only when it points to this same view.
     */
    override fun invalidate(context: Context?, ad: Any) {
        val bannerAd = ad as? AppLovinAdView ?: return

        bannerAd.destroy()

        if (bannerAd == banner?.get()) {
            banner?.clear()
            banner = null
        }
    }

    /**
     * The GDPR flag is not forwarded; AppLovin receives consent through setUserConsent.
     */
    override fun setGDPR(gdprApplies: Boolean) {
    }

    override fun setUserConsent(hasUserConsent: Boolean) {
        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, HeliumSdk.getContext())
        LogController.d("[Privacy] [AppLovinAdapter] AppLovinPrivacySettings#setHasUserConsent($hasUserConsent)")
    }

    override fun setCOPPA(isAgeRestricted: Boolean) {
        AppLovinPrivacySettings.setIsAgeRestrictedUser(isAgeRestricted, HeliumSdk.getContext())
        LogController.d("[Privacy] [AppLovinAdapter] AppLovinPrivacySettings#setIsAgeRestrictedUser($isAgeRestricted)")
    }

    override fun setCCPA(hasConsent: Boolean) {
        // The consent flag is inverted: hasConsent true sends doNotSell false.
        val doNotSell = !hasConsent
        AppLovinPrivacySettings.setDoNotSell(doNotSell, HeliumSdk.getContext())
        LogController.d("[Privacy] [AppLovinAdapter] AppLovinPrivacySettings#setDoNotSell($doNotSell)")
    }

    // region Show Helpers
    /**
     * Show an interstitial ad.
     *
     * @param ad                      The interstitial ad to show.
     * @param partnerAdapterAdListener A listener for ad life cycle events.
     */
    private fun showInterstitial(
        ad: Any?,
        partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener
    ) {
        // A new dialog is created for each show and bound to the Helium context, not the caller's.
        val appLovinInterstitialAd: AppLovinInterstitialAdDialog = AppLovinInterstitialAd.create(
            sdk, HeliumSdk.getContext()
        )
        appLovinInterstitialAd.setAdDisplayListener(
            InterstitialDisplayListener(
                partnerAdapterAdListener
            )
        )
        appLovinInterstitialAd.setAdClickListener { ad -> notifyAdClicked(partnerAdapterAdListener, ad) }
        // This requires an AppLovinAd; any other object throws ClassCastException here.
        appLovinInterstitialAd.showAndRender(ad as AppLovinAd)
    }

    /**
     * Show an incentivized ad.
     *
     * @param ad                      The incentivized ad to show.
     * @param partnerAdapterAdListener A listener for ad life cycle events.
     */
    private fun showIncentivized(
        ad: Any?,
        partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener
    ) {
        // This instance has no zone, because the preloaded ad is passed to show explicitly.
        val incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(sdk)
        incentivizedInterstitial.show(
            ad as AppLovinAd, HeliumSdk.getContext(),
            RewardListener(partnerAdapterAdListener, ad),
            VideoPlaybackListener(partnerAdapterAdListener, ad),
            RewardedDisplayListener(partnerAdapterAdListener, ad),
            AppLovinAdClickListener { appLovinAd -> notifyRewardedClicked(partnerAdapterAdListener, ad, appLovinAd) }
        )
    }

    /**
     * Readiness is not tracked; this returns true for every placement and ad.
     */
    override fun readyToShow(adType: Int, ad: Any): Boolean {
        return true
    }

    /**
     * Create and load a banner ad.
     *
     * @param activity     The current [Context] for the activity hosting the ad.
     * @param size        The size of the banner ad.
     * @param placementName The name of the placement to load an ad for.
     * @param partnerAdapterAdListener A listener for ad lifecycle events.
     */
    private fun createBanner(
        activity: Context?,
        size: HeliumBannerAd.Size?,
        placementName: String?,
        partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener
    ) {
        // A null or unknown size falls back to the standard banner.
        val mode = when (size) {
            HeliumBannerAd.Size.STANDARD -> AppLovinAdSize.BANNER
            HeliumBannerAd.Size.MEDIUM -> AppLovinAdSize.MREC
            HeliumBannerAd.Size.LEADERBOARD -> AppLovinAdSize.LEADER
            else -> AppLovinAdSize.BANNER
        }

        val adView = AppLovinAdView(sdk, mode, placementName, activity)
        val listener = object : AppLovinAdLoadListener {
            override fun adReceived(ad: AppLovinAd) {
                // Destroy any old ad
                banner?.get()?.destroy()
                banner?.clear()

                banner = WeakReference<AppLovinAdView>(adView)
                adView.renderAd(ad)

                // Helium is given the view, not the AppLovinAd. show and invalidate later receive
                // this view.
                partnerAdapterAdListener.onAdapterLoadedAd(adView, null)
            }

            override fun failedToReceiveAd(errorCode: Int) {
                partnerAdapterAdListener.onAdapterLoadedAd(
                    null,
                    HeliumAdError("Failed to load AppLovin Banner with error code $errorCode", 7)
                )
            }
        }

        // Listeners are attached before the request, so events from the first ad are not missed.
        adView.setAdDisplayListener(EmptyAdDisplayListener())
        adView.setAdViewEventListener(BannerEventListener(partnerAdapterAdListener))
        adView.setAdClickListener { ad -> notifyBannerClicked(partnerAdapterAdListener, ad) }
        val sdk = sdk
        if (sdk == null) {
            partnerAdapterAdListener.onAdapterLoadedAd(
                null,
                HeliumAdError("Failed to load banner. AppLovin SDK instance is null", 7)
            )
            return
        }
        // Loading goes through the ad service rather than the view, so adReceived decides when the
        // ad is rendered and which view is cached.
        sdk.adService.loadNextAdForZoneId(placementName, listener)
    }
    // endregion

    // region Callbacks
    /**
     * Notify Helium's listener once AppLovin's SDK is initialized.
     *
     * @param appLovinSdk                 AppLovin's SDK instance.
     * @param partnerAdapterInitListener     A [PartnerAdapterInitListener] to report in initialization status to Helium core.
     * @param appLovinSdkConfiguration The configuration of the initialized AppLovin SDK.
     */
    private fun onSdkInitialized(
        appLovinSdk: AppLovinSdk,
        partnerAdapterInitListener: BasePartnerProxy.PartnerAdapterInitListener,
        appLovinSdkConfiguration: AppLovinSdkConfiguration?
    ) {
        // These are set before success is reported, so any request made after init already carries
        // them.
        appLovinSdk.mediationProvider = "Helium"
        appLovinSdk.pluginVersion = "2.9.0.0"
        partnerAdapterInitListener.onAdapterInit(null)
    }

    /**
     * Notify Helium's listener to indicate the banner ad has been clicked.
     *
     * @param partnerAdapterAdListener A [PartnerAdapterAdListener] to notify Helium of ad lifecycle events.
     * @param appLovinAd      The [AppLovinAd] that was clicked.
     */
    private fun notifyBannerClicked(
        partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener,
        appLovinAd: AppLovinAd?
    ) {
        partnerAdapterAdListener.onAdapterClickedAd(appLovinAd, null)
    }

    /**
     * Notify Helium's listener to indicate the ad has been clicked.
     *
     * @param partnerAdapterAdListener A [PartnerAdapterAdListener] to notify Helium of ad lifecycle events.
     * @param appLovinAd      The [AppLovinAd] that was clicked.
     */
    private fun notifyAdClicked(
        partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener,
        appLovinAd: AppLovinAd?
    ) {
        partnerAdapterAdListener.onAdapterClickedAd(appLovinAd, null)
    }

    /**
     * Notify Helium's listener to indicate the rewarded ad has been clicked.
     *
     * @param partnerAdapterAdListener A [PartnerAdapterAdListener] to notify Helium of ad lifecycle events.
     * @param ad              The rewarded ad reported to Helium.
     * @param appLovinAd      The [AppLovinAd] that was clicked.
     */
    private fun notifyRewardedClicked(
        partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener,
        ad: Any?,
        appLovinAd: AppLovinAd?
    ) {
        // Helium receives the ad object passed to show, not the AppLovinAd from the click
        // callback.
        partnerAdapterAdListener.onAdapterClickedAd(ad, null)
    }
    // endregion
}
