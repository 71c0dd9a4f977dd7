/*
 * Connects the Helium mediation layer to the Vungle SDK. setUp starts Vungle, and the privacy
 * setters pass consent to it. load stores a bid's "adm" markup in bidResponses under the partner
 * placement name, or removes it for mediation loads. show, readyToShow and the Vungle load calls
 * all pass whatever getBidResponse returns, so load must run before show for the bid payload to
 * apply. Ad type 2 goes through Banners and the shared bannerAdConfig size, and other types go
 * through Vungle.loadAd and playAd. The nested callbacks turn Vungle events into Helium listener
 * calls, and VunglePlayCallback drops the stored markup when a play ends or fails.
 */
package com.chartboost.heliumsdk.vungleadapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.chartboost.heliumsdk.HeliumSdk
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.chartboost.heliumsdk.utils.HeliumAdapter
import com.chartboost.heliumsdk.utils.LogController
import com.chartboost.heliumsdk.vungleadapter.impl.VungleBannerLoadCallback
import com.vungle.warren.AdConfig
import com.vungle.warren.BannerAdConfig
import com.vungle.warren.Banners
import com.vungle.warren.InitCallback
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.Plugin
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.VungleApiClient
import com.vungle.warren.VungleBanner
import com.vungle.warren.error.VungleException
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

/**
 * The Helium VungleAdapter allows you to communicate with the Vungle SDK via Helium.
 */
class VungleAdapter : HeliumAdapter {

    /**
     * Overwritten by every load, so it holds the mediation flag of the most recent bid for any
     * placement.
     */
    @JvmField
    var isMediation = false

    /**
     * setUserConsent forwards consent to Vungle only while this is true.
     */
    @JvmField
    var gdprEnabled = false

    /**
     * A single config shared by all banner loads; load overwrites adSize, and showBannerAd and
     * readyToShow read it back, so a later banner load of another size changes what earlier
     * banners are checked against.
     */
    @JvmField
    var bannerAdConfig = BannerAdConfig()

    /**
     * readyToShow takes the banner path only when this is non-null, and it then checks this
     * placement rather than the ad argument.
     */
    @JvmField
    var bannerPlacementName: String? = null

    /**
     * Maps placement name to bid markup; it is nullable, so every access uses safe calls and a
     * null map behaves as empty.
     */
    @JvmField
    var bidResponses: HashMap<String, String>? = HashMap()

    /**
     * invalidate compares this by identity and clears it only when that exact banner is destroyed.
     */
    @JvmField
    var bannerRef: WeakReference<VungleBanner>? = null

    /**
     * The markup stored for the placement. A mediation load drops it, so Vungle then loads, shows
     * and checks that placement without a bid payload.
     */
    fun getBidResponse(pid: String?): String? {
        // Returns null for a null or unknown pid, or when the map itself is null.
        return bidResponses?.get(pid)
    }

    override fun getVersion() = "6.10.5"

    /**
     * No fixed bidder values are sent.
     */
    override fun getBidderConstants(): HashMap<String, String> {
        return HashMap()
    }

    override fun getBidderMutables(): HashMap<String, String> {
        val tokens = HashMap<String,String>()
        // Without a HeliumSdk context the map comes back empty and no bid_token is sent.
        HeliumSdk.getContext()?.let {
            val bidToken = Vungle.getAvailableBidTokens(it)
            tokens["bid_token"] = bidToken
        }
        return tokens
    }

    override fun setUp(
        context: Context,
        credentials: HashMap<*, *>,
        partnerAdapterInitListener: BasePartnerProxy.PartnerAdapterInitListener
    ) {
        // A missing key gives null, but a value present that is not a String makes this cast throw
        // ClassCastException.
        val appId = credentials["vungle_app_id"] as String?

        if (appId == null) {
            // Reports the failure through the listener and returns before Vungle.init is ever
            // called.
            partnerAdapterInitListener.onAdapterInit(Error("Missing Vungle App ID"))
            return
        }

        // The outcome arrives later through VungleInitCallback, which reports null on success or
        // an Error.
        Vungle.init(appId, context.applicationContext, VungleInitCallback(partnerAdapterInitListener))
    }

    /**
     * Notify the Vungle SDK of any GDPR privacy changes.
     */
    override fun setUserConsent(consent: Boolean) {
        // Consent set before setGDPR(true) is dropped rather than queued, and a later setGDPR call
        // does not resend it.
        if (gdprEnabled) {
            val gdprStatus = if (consent) {
                Vungle.Consent.OPTED_IN
            } else {
                Vungle.Consent.OPTED_OUT
            }
            Vungle.updateConsentStatus(gdprStatus, "")
            LogController.d("[Privacy] [VungleAdapter] Vungle#updateConsentStatus($gdprStatus)")
        }
    }

    /**
     * Called throughout the HeliumSDK to verify the state of GDPR.
     */
    override fun setGDPR(isGDPR: Boolean) {
        gdprEnabled = isGDPR
        LogController.d("[Privacy] [VungleAdapter] isGDPR set $isGDPR")
    }

    /**
     * Forwarded whether or not gdprEnabled is set; true maps to OPTED_IN and false to OPTED_OUT.
     */
    override fun setCCPA(consent: Boolean) {
        // Vungle handles this with an updateCCPA method
        val consentStatus = if (consent) { Vungle.Consent.OPTED_IN } else { Vungle.Consent.OPTED_OUT }
        Vungle.updateCCPAStatus(consentStatus)
        LogController.d("[Privacy] [VungleAdapter] Vungle#updateCCPAStatus($consentStatus)")
    }

    /**
     * COPPA is not forwarded to the Vungle SDK.
     */
    override fun setCOPPA(isChildDirected: Boolean) {
    }

    override fun load(
        context: Context,
        adType: Int,
        bid: Bid,
        partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener
    ) {
        // Flag if this is mediation
        isMediation = bid.isMediation

        if (!isMediation) {
            try {
                val jsonResponse = bid.jsonResponse
                if (jsonResponse != null && jsonResponse.has("adm")) {
                    // Parsing checks that adm is JSON before storing it; malformed markup throws
                    // JSONException, which is swallowed, leaving any earlier markup for this
                    // placement in place.
                    val adm = JSONObject(jsonResponse.getString("adm"))
                    bidResponses?.put(bid.partnerPlacementName, adm.toString())
                }
            } catch (e: JSONException) {
            }
        } else {
            // Mediation loads clear the stored markup, so the placement is loaded, shown and
            // checked with no bid payload.
            bidResponses?.remove(bid.partnerPlacementName)
        }

        // Ad type 2 is a banner
        if (adType == 2) {
            // For example, MEDIUM becomes VUNGLE_MREC, and any size not listed here falls back to
            // BANNER.
            bannerAdConfig.adSize = when (bid.size) {
                HeliumBannerAd.Size.STANDARD -> {
                    AdConfig.AdSize.BANNER
                }
                HeliumBannerAd.Size.MEDIUM -> {
                    AdConfig.AdSize.VUNGLE_MREC
                }
                HeliumBannerAd.Size.LEADERBOARD -> {
                    AdConfig.AdSize.BANNER_LEADERBOARD
                }
                else -> {
                    AdConfig.AdSize.BANNER
                }
            }

            // The callback receives the adapter itself along with the bid, and reports the banner
            // load result to the listener.
            val bannerLoadCallback = VungleBannerLoadCallback(this, bid, partnerAdapterAdListener)
            val partnerPlacementName: String = bid.partnerPlacementName
            Banners.loadBanner(
                partnerPlacementName,
                getBidResponse(partnerPlacementName),
                bannerAdConfig,
                bannerLoadCallback
            )

        } else {
            // Fullscreen loads pass a null AdConfig.
            val loadCallback = VungleLoadCallback(partnerAdapterAdListener, bid)
            val partnerPlacementName: String = bid.partnerPlacementName
            Vungle.loadAd(
                partnerPlacementName,
                getBidResponse(partnerPlacementName),
                null,
                loadCallback
            )
        }
    }

    override fun show(
        context: Context,
        adUnitID: String,
        adType: Int,
        ad: Any,
        partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener
    ) {
        // Read before posting, so a banner show uses the markup present at call time even if the
        // map changes before the posted block runs.
        val response = getBidResponse(adUnitID)

        if (adType == 2) {
            // The banner check runs later on the main thread, so show returns first and any banner
            // failure is reported asynchronously.
            Handler(Looper.getMainLooper()).post {
                showBannerAd(
                    adUnitID,
                    response,
                    ad,
                    partnerAdapterAdListener
                )
            }
        } else {
            val playAdCallback = VunglePlayCallback(partnerAdapterAdListener, this, adUnitID)
            // When Vungle says the ad cannot play, failure code 7 is reported at once and playAd
            // is not called.
            if (Vungle.canPlayAd(adUnitID, response)) {
                Vungle.playAd(adUnitID, response, null, playAdCallback)
            } else {
                partnerAdapterAdListener.onAdapterShowedAd(
                    adUnitID, HeliumAdError("Vungle Show error", 7)
                )
            }
        }
    }

    private fun showBannerAd(
        placementReferenceId: String,
        response: String?,
        ad: Any,
        partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener
    ) {
        // Checks against the size in the shared bannerAdConfig, which comes from the latest banner
        // load; ad must be a VungleBanner or the cast throws.
        if (Banners.canPlayAd(placementReferenceId, response, bannerAdConfig.adSize)) {
            (ad as VungleBanner).setAdVisibility(
                true
            )
        } else {
            partnerAdapterAdListener.onAdapterShowedAd(
                placementReferenceId, HeliumAdError("Vungle Show error", 7)
            )
        }
    }

    override fun readyToShow(adType: Int, ad: Any): Boolean {
        // On the non-banner path, ad must be the placement id String, otherwise the cast throws.
        return if (adType == 2 && bannerPlacementName != null) {
            val adSize = bannerAdConfig.adSize
            Banners.canPlayAd(
                bannerPlacementName!!,
                getBidResponse(bannerPlacementName!!),
                adSize
            )
        } else {
            val placementId = ad as String
            Vungle.canPlayAd(
                placementId,
                getBidResponse(placementId)
            )
        }
    }

    override fun invalidate(context: Context?, ad: Any) {
        // Non-banner ads are ignored here; their stored markup is removed by VunglePlayCallback
        // instead.
        if (ad is VungleBanner) {
            ad.destroyAd()
            // The identity check keeps a different tracked banner's reference when some other
            // banner is destroyed.
            if (ad === bannerRef?.get()) {
                bannerRef?.clear()
                bannerRef = null
            }
        }
    }

    /**
     * Vungle SDK has multiple callback listeners for init event
     */
    class VungleInitCallback(private val partnerAdapterInitListener: BasePartnerProxy.PartnerAdapterInitListener) :
        InitCallback {
        override fun onSuccess() {
            // Records the wrapper info before init success is reported to Helium.
            Plugin.addWrapperInfo(VungleApiClient.WrapperFramework.vunglehbs, "2.9.0.0")
            partnerAdapterInitListener.onAdapterInit(null)
        }

        override fun onError(exception: VungleException) {
            // The Vungle exception reaches Helium only as its toString text inside an Error.
            partnerAdapterInitListener.onAdapterInit(Error(exception.toString()))
        }

        /**
         * Auto-cache notices are ignored.
         */
        override fun onAutoCacheAdAvailable(placementId: String) = Unit
    }

    /**
     * Vungle SDK has multiple callback listeners for load event
     */
    class VungleLoadCallback(
        private val partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener,
        private val bid: Bid
    ) :
        LoadAdCallback {
        /**
         * Reports the bid's placement name rather than the id Vungle passes back.
         */
        override fun onAdLoad(id: String) {
            partnerAdapterAdListener.onAdapterLoadedAd(bid.partnerPlacementName, null)
        }

        override fun onError(id: String, exception: VungleException) {
            val errorMessage =
                "Vungle failed to load Ad: code (${exception.exceptionCode}) message: ${exception.message}"
            partnerAdapterAdListener.onAdapterLoadedAd(bid.partnerPlacementName, HeliumAdError(errorMessage, 7))
        }
    }

    /**
     * Vungle SDK has multiple callback listeners for play ad event
     */
    class VunglePlayCallback(
        private val partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener,
        private val adapter: VungleAdapter,
        private val adUnitId: String
    ) : PlayAdCallback {
        /**
         * A successful show is signalled at ad start; onError reports failure through the same
         * onAdapterShowedAd call, with an error.
         */
        override fun onAdStart(id: String) {
            partnerAdapterAdListener.onAdapterShowedAd(id, null)
        }

        /**
         * Removes markup under the adUnitId captured at show time, which may differ from the id
         * Vungle passes.
         */
        override fun onAdEnd(id: String) {
            // Drop the stored bid response for this placement
            adapter.bidResponses?.remove(adUnitId)

            partnerAdapterAdListener.onAdapterClosedAd(
                id, null
            )
        }

        /**
         * This overload does nothing; only the single-argument onAdEnd removes the markup and
         * reports the close.
         */
        override fun onAdEnd(id: String, completed: Boolean, isCTAClicked: Boolean) {}

        /**
         * The reward is reported with no reward details and no error.
         */
        override fun onAdRewarded(id: String) {
            // Publish reward
            partnerAdapterAdListener.onAdapterRewardedAd(
                id, "", null
            )
        }

        /**
         * Forwards each click with no error.
         */
        override fun onAdClick(id: String) {
            partnerAdapterAdListener.onAdapterClickedAd(id, null)
        }

        override fun onAdLeftApplication(id: String) {}

        override fun creativeId(creativeId: String) {}

        /**
         * Removes the markup as onAdEnd does, so a retry after a failed play proceeds without the
         * bid payload.
         */
        override fun onError(placementReferenceId: String, exception: VungleException) {
            // Drop the stored bid response for this placement
            adapter.bidResponses?.remove(adUnitId)

            partnerAdapterAdListener.onAdapterShowedAd(
                placementReferenceId,
                HeliumAdError("Vungle Show error $placementReferenceId ${exception.message}", 7)
            )
        }

        /**
         * Vungle's viewed event is what counts as the recorded impression.
         */
        override fun onAdViewed(id: String) {
            partnerAdapterAdListener.onAdapterRecordedImpression(
                id, null
            )
        }

    }
}
