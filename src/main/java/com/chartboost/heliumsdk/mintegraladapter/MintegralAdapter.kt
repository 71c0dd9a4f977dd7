package com.chartboost.heliumsdk.mintegraladapter

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.chartboost.heliumsdk.HeliumSdk
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.mintegraladapter.impl.MintegralBannerHolder
import com.chartboost.heliumsdk.mintegraladapter.impl.MintegralBannerListener
import com.chartboost.heliumsdk.mintegraladapter.impl.MintegralInitStatusListener
import com.chartboost.heliumsdk.mintegraladapter.impl.MintegralInterstitialListener
import com.chartboost.heliumsdk.mintegraladapter.impl.MintegralRewardedListener
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.chartboost.heliumsdk.utils.HeliumAdapter
import com.chartboost.heliumsdk.utils.LogController
import com.mbridge.msdk.MBridgeSDK
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeSDKFactory
import org.json.JSONException

/**
 * A PartnerAdapter wrapper class that houses the Mintegral SDK calls necessary to operate with the Helium SDK.
 */
class MintegralAdapter : HeliumAdapter {
    companion object {
        /**
         * Applies the given consent status and initializes the Mintegral SDK.
         */
        private fun setConsentAndInit(
            context: Context,
            consentStatus: Int,
            adapter: MintegralAdapter,
            sdkInstance: MBridgeSDK,
            configuration: MutableMap<String, String>,
            initListener: BasePartnerProxy.PartnerAdapterInitListener,
        ) {
            // Set user consent status
            MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(context, consentStatus).run {
                LogController.d("[Privacy] [MintegralAdapter] MBridgeSDKFactory#getMBridgeSDK()#setConsentStatus($consentStatus)")
            }
            // Initialize the Mintegral SDK
            sdkInstance.init(configuration, context, MintegralInitStatusListener(adapter, initListener))
        }

        /**
         * Loads an ad of the given format on the current thread.
         */
        private fun loadAd(
            context: Context,
            bid: Bid,
            adMarkup: String,
            listener: BasePartnerProxy.PartnerAdapterAdListener,
            adFormat: Int,
        ) {
            // An adFormat other than 0, 1 or 2 creates no ad and never calls the listener.
            when (adFormat) {
                // Interstitial
                0 -> {
                    val placementId = bid.partnerPlacementName
                    val unitId = bid.partnerUnitID
                    // Mediation requests load by placement, while bidding requests must load the
                    // markup from the bid; load() has already rejected empty markup on the bidding
                    // path.
                    if (bid.isMediation) {
                        val interstitialHandler = MBInterstitialVideoHandler(context, placementId, unitId)
                        val interstitialListener = MintegralInterstitialListener(interstitialHandler, listener)
                        interstitialHandler.setInterstitialVideoListener(interstitialListener)
                        interstitialHandler.load()
                    } else {
                        val interstitialHandler = MBBidInterstitialVideoHandler(context, placementId, unitId)
                        val interstitialListener = MintegralInterstitialListener(interstitialHandler, listener)
                        interstitialHandler.setInterstitialVideoListener(interstitialListener)
                        interstitialHandler.loadFromBid(adMarkup)
                    }
                }
                // Rewarded
                1 -> {
                    val placementId = bid.partnerPlacementName
                    val unitId = bid.partnerUnitID
                    if (bid.isMediation) {
                        val rewardedHandler = MBRewardVideoHandler(context, placementId, unitId)
                        val rewardedListener = MintegralRewardedListener(rewardedHandler, listener)
                        rewardedHandler.setRewardVideoListener(rewardedListener)
                        rewardedHandler.load()
                    } else {
                        val rewardedHandler = MBBidRewardVideoHandler(context, placementId, unitId)
                        val rewardedListener = MintegralRewardedListener(rewardedHandler, listener)
                        rewardedHandler.setRewardVideoListener(rewardedListener)
                        rewardedHandler.loadFromBid(adMarkup)
                    }
                }
                // Banner
                2 -> {
                    val placementId = bid.partnerPlacementName
                    val unitId = bid.partnerUnitID
                    // Sizes other than these three fall back to the 320x50 banner.
                    val bannerSize = when (bid.size) {
                        HeliumBannerAd.Size.STANDARD -> {
                            // 320x50
                            BannerSize(4, 320, 50)
                        }
                        HeliumBannerAd.Size.MEDIUM -> {
                            // 300x250
                            BannerSize(2, 300, 250)
                        }
                        HeliumBannerAd.Size.LEADERBOARD -> {
                            // 728x90
                            BannerSize(5, 728, 90)
                        }
                        else -> {
                            // default 320x50
                            BannerSize(4, 320, 50)
                        }
                    }
                    val bannerView = MBBannerView(context)
                    // The banner view fills whatever container Helium places it in.
                    bannerView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                    bannerView.init(bannerSize, placementId, unitId)
                    val bannerListener = MintegralBannerListener(bannerView, listener)
                    bannerView.setBannerAdListener(bannerListener)
                    if (bid.isMediation) {
                        bannerView.load()
                    } else {
                        bannerView.loadFromBid(adMarkup)
                    }
                }
            }
        }
    }

    /**
     * State flag keeping track of whether initialization is complete
     */
    @JvmField
    var isInitialized = false

    /**
     * Get the version of this adapter.
     *
     * @return A string representing the version of this adapter.
     */
    override fun getVersion(): String {
        return "MAL_16.0.31"
    }

    /**
     * Initialize the Mintegral SDK so that it is ready to request ads.
     *
     * @param context      The current [Context].
     * @param credentials  An object containing any relevant configuration keys that is required for
     *                     initialization.
     * @param initListener An [BasePartnerProxy.PartnerAdapterInitListener] notifying Helium of the partner
     *                     initialization result.
     */
    override fun setUp(
        context: Context,
        credentials: HashMap<*, *>,
        initListener: BasePartnerProxy.PartnerAdapterInitListener,
    ) {
        // Both keys must be present as strings; a missing key fails immediately and nothing is
        // posted.
        val appId: String? = credentials["mintegral_app_id"] as String?
        val appKey: String? = credentials["app_key"] as String?
        if (appId != null && appKey != null) {
            val sdkInstance: MBridgeSDK = MBridgeSDKFactory.getMBridgeSDK()
            val configuration: MutableMap<String, String> = sdkInstance.getMBConfigurationMap(appId, appKey)
            // Initialize on the main thread, with consent switched off by default.
            Handler(Looper.getMainLooper()).post {
                setConsentAndInit(
                    context,
                    0,
                    this,
                    sdkInstance,
                    configuration,
                    initListener,
                )
            }
            return
        }
        // App ID and App Key are not set
        initListener.onAdapterInit(Error("Missing Mintegral App ID or App Key"))
    }

    /**
     * Notify the Mintegral SDK of the current GDPR applicability.
     *
     * @param gdprApplies True if GDPR applies, false otherwise.
     */
    override fun setGDPR(gdprApplies: Boolean) {
        // This flag is what setUserConsent checks before forwarding consent, so consent reaches
        // Mintegral only after this was last called with true.
        MintegralBannerHolder.gdprApplies = gdprApplies
        LogController.d("[Privacy] [MintegralAdapter] isGDPR set $gdprApplies")
    }

    /**
     * Notify the Mintegral SDK of the current GDPR consent status.
     *
     * @param hasGDPRConsent True if the user has given GDPR consent, false otherwise.
     */
    override fun setUserConsent(hasGDPRConsent: Boolean) {
        // Consent is dropped, not queued, when it arrives before init completes; setUp then leaves
        // the switch off.
        if (MBridgeSDKFactory.getMBridgeSDK() != null && isInitialized) {
            // At this point, the sdk should be already initialized
            if (MintegralBannerHolder.gdprApplies) {
                when (hasGDPRConsent) {
                    true -> {
                        MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(HeliumSdk.getContext(), 1)
                            .run {
                                LogController.d(
                                    "[Privacy] [MintegralAdapter] MBridgeSDKFactory#getMBridgeSDK()" +
                                        "#setConsentStatus(IS_SWITCH_ON)",
                                )
                            }
                    }
                    false -> {
                        MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(HeliumSdk.getContext(), 0)
                            .run {
                                LogController.d(
                                    "[Privacy] [MintegralAdapter] MBridgeSDKFactory#getMBridgeSDK()" +
                                        "#setConsentStatus(IS_SWITCH_OFF)",
                                )
                            }
                    }
                }
            }
        }
    }

    /**
     * Notify the Mintegral SDK of the CCPA compliance status.
     *
     * @param hasGrantedCcpaConsent True if the user has granted CCPA consent, false otherwise.
     */
    override fun setCCPA(hasGrantedCcpaConsent: Boolean) {
        // CCPA consent is inverted into do-not-track: granted consent gives false, withheld
        // consent gives true.
        val optStatus = !hasGrantedCcpaConsent
        if (MBridgeSDKFactory.getMBridgeSDK() != null && isInitialized) {
            MBridgeSDKFactory.getMBridgeSDK().setDoNotTrackStatus(optStatus).run {
                LogController.d("[Privacy] [MintegralAdapter] MBridgeSDKFactory#getMBridgeSDK()" + "#setDoNotTrackStatus(CCPA: $optStatus)")
            }
        }
    }

    /**
     * Notify the Mintegral SDK of the COPPA subjectivity.
     *
     * @param isSubjectToCoppa True if the user is subject to COPPA, false otherwise.
     */
    override fun setCOPPA(isSubjectToCoppa: Boolean) {
        if (MBridgeSDKFactory.getMBridgeSDK() != null && isInitialized) {
            // setCCPA writes the same do-not-track status, so whichever of the two runs later
            // decides the value Mintegral holds.
            MBridgeSDKFactory.getMBridgeSDK().setDoNotTrackStatus(isSubjectToCoppa).run {
                LogController.d(
                    "[Privacy] [MintegralAdapter] MBridgeSDKFactory#getMBridgeSDK()#setDoNotTrackStatus(COPPA: $isSubjectToCoppa)",
                )
            }
        }
    }

    /**
     * Get the bidder constants, containing the buyer UID if a context is available.
     *
     * @return A HashMap containing the buyer UID.
     */
    override fun getBidderConstants(): HashMap<String, String> {
        val bidderTokens = HashMap<String, String>()
        // Without a context the map is returned empty instead of failing.
        HeliumSdk.getContext()?.let {
            val bidderToken: String = BidManager.getBuyerUid(it)
            bidderTokens["buyeruid"] = bidderToken
        }
        return bidderTokens
    }

    /**
     * Get the bidder mutables; Mintegral has none.
     */
    override fun getBidderMutables(): HashMap<String, String> {
        // A new empty map is returned on every call.
        return HashMap()
    }

    /**
     * Release the given ad, detaching it if it is the current banner view.
     *
     * @param context The current [Context].
     * @param ad      The ad to invalidate.
     */
    override fun invalidate(
        context: Context?,
        ad: Any,
    ) {
        // Only banner views need work here; other ad types are ignored.
        when (ad) {
            is MBBannerView -> {
                // The view is released first; the shared reference is cleared only when it points
                // at this same view, so a newer banner held there is kept.
                ad.release()
                // If this component of an adView is the current adView, detach.
                if (ad == MintegralBannerHolder.bannerViewRef?.get()) {
                    MintegralBannerHolder.bannerViewRef?.clear()
                    MintegralBannerHolder.bannerViewRef = null
                }
            }
        }
    }

    /**
     * Load an ad for the given bid.
     *
     * @param context  The current [Context].
     * @param adFormat The ad format: 0 interstitial, 1 rewarded, 2 banner.
     * @param bid      The bid to load.
     * @param listener A [BasePartnerProxy.PartnerAdapterAdListener] to notify Helium of ad events.
     */
    override fun load(
        context: Context,
        adFormat: Int,
        bid: Bid,
        listener: BasePartnerProxy.PartnerAdapterAdListener,
    ) {
        // Mediation loads never read this, so it stays empty on that path.
        var adMarkup = ""
        // Fails fast before touching the bid, so nothing is posted to the main thread when init
        // has not succeeded.
        if (!isInitialized) {
            listener.onAdapterLoadedAd(bid.partnerPlacementName, HeliumAdError("Mintegral failed to Initialize", 7))
            return
        }

        if (!bid.isMediation) {
            // A missing "adm" key, a null response or a JSON error all leave the markup empty and
            // end in the failure below.
            try {
                bid.jsonResponse?.let {
                    if (it.has("adm")) {
                        adMarkup = it.getString("adm")
                    }
                }
            } catch (e: JSONException) {
                // Parse errors handled below
            }

            // Bidding requests without markup are rejected here, so loadAd never receives an empty
            // markup on that path.
            if (adMarkup.isEmpty()) {
                listener.onAdapterLoadedAd(
                    bid.partnerPlacementName,
                    HeliumAdError("Mintegral failed to retrieve adm", 7),
                )
                return
            }
        } else {
            // Overwrites any unit ID on the bid; optString yields an empty string when the key is
            // absent, which the check below rejects.
            bid.partnerDetails?.let { partnerDetails ->
                // Cache unitId
                bid.partnerUnitID = partnerDetails.optString("mintegral_unit_id")
            }

            // Both IDs must be non-empty for mediation; the placement name is also used to tag the
            // failure.
            if (bid.partnerPlacementName.isEmpty() || bid.partnerUnitID.isNullOrEmpty()) {
                listener.onAdapterLoadedAd(
                    bid.partnerPlacementName,
                    HeliumAdError("Mintegral missing placement or unit id", 7),
                )
                return
            }
        }

        // Loading needs an Activity context; any other context fails without loading.
        if (context is Activity) {
            // Load the ad on the main thread.
            try {
                // The catch only covers posting the task; an exception thrown inside loadAd runs
                // later on the main thread and is not caught here.
                Handler(Looper.getMainLooper()).post {
                    loadAd(context, bid, adMarkup, listener, adFormat)
                }
            } catch (ex: Exception) {
                listener.onAdapterLoadedAd(
                    bid.partnerUnitID,
                    HeliumAdError("Exception: $ex", 7),
                )
            }
        } else {
            listener.onAdapterLoadedAd(
                bid.partnerUnitID,
                HeliumAdError("Context not Activity instance", 7),
            )
        }
    }

    /**
     * Attempt to show the currently loaded ad.
     * For Mintegral, partnerId is not needed for showing.
     *
     * @param context      The current [Context].
     * @param ad           The ad to be shown.
     * @param showListener A [BasePartnerProxy.PartnerAdapterAdListener] to notify Helium of ad events.
     */
    override fun show(
        context: Context,
        unitId: String,
        adFormat: Int,
        ad: Any,
        showListener: BasePartnerProxy.PartnerAdapterAdListener,
    ) {
        when (ad) {
            is MBInterstitialVideoHandler -> {
                // A handler that is not ready is silently skipped with no callback to
                // showListener.
                if (ad.isReady) ad.show()
            }
            is MBBidInterstitialVideoHandler -> {
                // Bidding handlers report readiness through isBidReady and show through
                // showFromBid, never through isReady or show.
                if (ad.isBidReady) ad.showFromBid()
            }
            is MBRewardVideoHandler -> {
                if (ad.isReady) ad.show()
            }
            is MBBidRewardVideoHandler -> {
                if (ad.isBidReady) ad.showFromBid()
            }
            is MBBannerView -> {
                // Direct view based, no need for showing again
                showListener.onAdapterShowedAd(ad, null)
            }
        }
    }

    /**
     * Try to see if the partner SDK is ready to show the given ad.
     *
     * @param adFormat The ad format.
     * @param ad       The ad to check.
     * @return True if the ad is ready to show, false otherwise.
     */
    override fun readyToShow(
        adFormat: Int,
        ad: Any,
    ): Boolean {
        // Must match the readiness checks in show, otherwise an ad reported ready here could still
        // be skipped there.
        return when (ad) {
            is MBInterstitialVideoHandler -> {
                ad.isReady
            }
            is MBBidInterstitialVideoHandler -> {
                ad.isBidReady
            }
            is MBRewardVideoHandler -> {
                ad.isReady
            }
            is MBBidRewardVideoHandler -> {
                ad.isBidReady
            }
            is MBBannerView -> {
                // A banner counts as ready as soon as it exists, since it is shown by being
                // attached.
                true
            }
            else -> {
                // Unknown ad objects are never considered ready.
                false
            }
        }
    }
}
