/*
 * Connects the mediation SDK to Amazon Publisher Services, with bidding in two phases. In the
 * first phase, preBid records each placement's settings and asks the Amazon SDK for a bid. The
 * response is stored per placement name, and getBidderMutables reports its price point. In the
 * second phase, load removes that response from the shared map, so each response is used at most
 * once, and turns it into an interstitial or a banner. In parallel, load starts runPreBidSettings
 * for the same placement. The privacy setters store flags that later calls read: COPPA fails
 * preBid, load and show, and a set CCPA value adds a us_privacy target to each bid request.
 */
package com.chartboost.heliumsdk.apsadapter

import android.content.Context
import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdInterstitial
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.DTBAdView
import com.amazon.device.ads.DTBLogLevel
import com.amazon.device.ads.MRAIDPolicy
import com.amazon.device.ads.SDKUtilities
import com.chartboost.heliumsdk.HeliumSdk
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.apsadapter.impl.AmazonBannerListener
import com.chartboost.heliumsdk.apsadapter.impl.InterstitialFetcher
import com.chartboost.heliumsdk.apsadapter.impl.RewardedLoadNotifier
import com.chartboost.heliumsdk.apsadapter.impl.RewardedShowNotifier
import com.chartboost.heliumsdk.apsadapter.impl.failBannerPreBid
import com.chartboost.heliumsdk.apsadapter.impl.failInterstitialPreBid
import com.chartboost.heliumsdk.apsadapter.impl.runPreBidSettings
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.domain.PreBidSettings
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.chartboost.heliumsdk.utils.HeliumAdapter
import com.chartboost.heliumsdk.utils.LogController
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The Helium Adapter for Amazon Publisher Services
 */
class ApsAdapter : HeliumAdapter {
    /**
     * State shared by every adapter instance, keyed by placement name, so responses and settings
     * outlive any single adapter object.
     */
    companion object {
        /**
         * Written by PreBidCallback and removed by load and loadBanner; it uses a concurrent map
         * because these happen on different threads.
         */
        val bidResponses: ConcurrentMap<String, DTBAdResponse> = ConcurrentHashMap()
        /**
         * This plain map is changed here only inside Main-dispatched coroutines in removeCachedAd;
         * readyToShow reads it only to check whether it is empty.
         */
        internal val interstitials: MutableMap<String, DTBAdInterstitial> = mutableMapOf()
        /**
         * Written on the Main dispatcher in preBid; its keys decide which placements
         * getBidderMutables reports.
         */
        internal val preBidSettings: MutableMap<String, PreBidSettings> = mutableMapOf()
    }

    /**
     * Held weakly, so a view that the Amazon SDK has dropped reads as not ready in readyToShow.
     */
    internal var bannerView: WeakReference<DTBAdView>? = null
    private var gdprApplies = false
    /**
     * Null means setCCPA was never called, and then no us_privacy target is added.
     */
    private var ccpaConsent: Boolean? = null
    private var coppaApplies = false

    override fun getVersion(): String = AdRegistration.getVersion()

    override fun getBidderConstants(): HashMap<String, String> = hashMapOf()

    /**
     * Builds one entry per placement that has stored settings. A placement with no usable price
     * point gets "" in this result, and a fresh pre-bid is started in the background so that a
     * later call can report a price.
     */
    override fun getBidderMutables(): HashMap<String, String> {
        val bidderToken: HashMap<String, String> = hashMapOf()
        preBidSettings.keys.forEach { placement ->
            val pricePoint = SDKUtilities.getPricePoint(bidResponses[placement])
            if (pricePoint.isNotEmpty()) {
                bidderToken[placement] = pricePoint
            } else {
                bidderToken[placement] = ""
                HeliumSdk.getContext()?.let { context ->
                    CoroutineScope(Dispatchers.Main).launch {
                        preBidSettings[placement]?.let {
                            withContext(Dispatchers.IO) { preBid(context, it) }
                        }
                    }
                }
            }
        }

        return bidderToken
    }

    /**
     * Checks run in this order: a missing slot UUID returns code 3, and COPPA returns code 7. Only
     * after both pass are the settings stored and the request sent.
     */
    override suspend fun preBid(
        context: Context,
        preBidRequest: PreBidSettings
    ): HeliumAdError? {
        val adRequest = DTBAdRequest()

        if (preBidRequest.partnerPlacement.isEmpty()) {
            return HeliumAdError("No placement slot UUID.", 3)
        }

        // Check COPPA applies
        if (coppaApplies) {
            return HeliumAdError("[ApsAdapter] User subject to COPPA. " +
                    "Failing all actions.", 7)
        }

        // Store pre-bid settings
        withContext(Dispatchers.Main) {
            // Stored under the mediation placement name, not the Amazon slot UUID, so later
            // lookups by bid placement match.
            preBidSettings[preBidRequest.adIdentifier.placementName] = preBidRequest
        }

        // An adType of 0 requests an interstitial size built from the slot UUID. Every other type
        // uses the given width and height, for example 320 by 50 for a typical banner.
        when (preBidRequest.adIdentifier.adType) {
            // interstitial
            0 -> adRequest.setSizes(
                DTBAdSize.DTBInterstitialAdSize(preBidRequest.partnerPlacement)
            )
            else -> adRequest.setSizes(
                DTBAdSize(preBidRequest.width, preBidRequest.height, preBidRequest.partnerPlacement)
            )
        }

        ccpaConsent?.let {
            if (it) {
                // In the US Privacy string the third character is the opt-out flag. Consent gives
                // "1YN-" (no opt-out), and no consent gives "1YY-".
                adRequest.putCustomTarget("us_privacy", "1YN-")
            } else {
                adRequest.putCustomTarget("us_privacy", "1YY-")
            }
        }

        // Suspends until the Amazon SDK calls PreBidCallback, which resumes with null on success
        // or with an error on failure.
        return suspendCoroutine { continuation ->
            adRequest.loadAd(PreBidCallback(preBidRequest, continuation))
        }
    }

    override fun load(
        context: Context,
        adType: Int,
        bid: Bid,
        partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener
    ) {
        // Checked on the calling thread, so the failure is reported before anything is dispatched.
        if (coppaApplies) {
            partnerAdapterAdListener.onAdapterLoadedAd(
                null,
                HeliumAdError(
                    "[ApsAdapter] User subject to COPPA. Failing all actions.",
                    7
                )
            )
            return
        }

        when (adType) {
            // rewarded
            1 -> {
                // Rewarded ads are not fetched; the request is passed straight to
                // RewardedLoadNotifier.notifyLoadFailed.
                CoroutineScope(Dispatchers.Main).launch {
                    RewardedLoadNotifier(
                        partnerAdapterAdListener
                    ).notifyLoadFailed()
                }
            }
            // interstitial
            0 -> {
                val placementName = bid.adIdentifier.placementName
                // Removing the response here means a second load for the same placement, without a
                // new pre-bid in between, takes the failure path.
                val response = bidResponses.remove(placementName)

                CoroutineScope(Dispatchers.IO).launch {
                    // Starts on IO whether or not a response was found, so the placement is bid on
                    // again for the next auction.
                    runPreBidSettings(placementName, this@ApsAdapter, context)
                }

                response?.let {
                    CoroutineScope(Dispatchers.Main).launch {
                        InterstitialFetcher(
                            placementName,
                            context,
                            partnerAdapterAdListener,
                            bid,
                            it
                        ).fetch()
                    }
                } ?: CoroutineScope(Dispatchers.Main).launch {
                    // No stored response, because the pre-bid failed, never ran, or was already
                    // used, so the load is failed on Main.
                    failInterstitialPreBid(
                        partnerAdapterAdListener
                    )
                }
            }
            // banner
            2 -> {
                CoroutineScope(Dispatchers.Main).launch {
                    // Run on Main because loadBanner creates a DTBAdView.
                    loadBanner(context, bid, partnerAdapterAdListener)
                }
            }
        }
    }

    /**
     * Follows the interstitial path: take the response once, start runPreBidSettings for the next
     * auction, then build the view or fail.
     */
    private fun loadBanner(
        context: Context,
        bid: Bid,
        partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener
    ) {
        val placementName = bid.adIdentifier.placementName
        val response = bidResponses.remove(placementName)

        CoroutineScope(Dispatchers.IO).launch {
            runPreBidSettings(placementName, this@ApsAdapter, context)
        }

        // create new view with Amazon banner listener
        response?.let {
            val dtbView = DTBAdView(
                context,
                AmazonBannerListener(
                    this@ApsAdapter,
                    partnerAdapterAdListener,
                    bid
                )
            )
            // Recorded before fetchAd so that readyToShow and invalidate can find the view while
            // the fetch is still running.
            bannerView = WeakReference(dtbView)
            dtbView.fetchAd(SDKUtilities.getBidInfo(it))
        } ?: CoroutineScope(Dispatchers.Main).launch { // No pre-bid response for this placement
            failBannerPreBid(
                partnerAdapterAdListener
            )
        }
    }

    override fun readyToShow(adType: Int, ad: Any): Boolean {
        // Readiness for an interstitial means any cached interstitial exists, not necessarily the
        // given ad. A banner is ready while its view is still reachable.
        return when (adType) {
            // interstitial
            0 -> interstitials.isNotEmpty()
            // banner
            2 -> bannerView?.get() != null
            else -> false
        }
    }

    override fun show(
        context: Context,
        adUnitID: String,
        adType: Int,
        ad: Any,
        partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener
    ) {
        if (coppaApplies) {
            partnerAdapterAdListener.onAdapterShowedAd(
                null,
                HeliumAdError(
                    "[ApsAdapter] User subject to COPPA. Failing all actions.",
                    7
                )
            )
            return
        }

        when (adType) {
            // interstitial
            0 -> {
                // check for interstitial and show or fail
                if (ad !is DTBAdInterstitial) {
                    // Any ad object of another type is reported as a show failure with code 7.
                    partnerAdapterAdListener.onAdapterShowedAd(
                        null,
                        HeliumAdError(
                            "Amazon Publisher Services failed to show ad",
                            7
                        )
                    )
                    return
                }

                // The cache removal is only queued on Main, so it can finish after show has
                // started.
                removeCachedAd(ad)
                ad.show()
            }

            // rewarded
            1 -> {
                // Rewarded show is passed straight to RewardedShowNotifier.notifyShowFailed.
                CoroutineScope(Dispatchers.Main).launch {
                    RewardedShowNotifier(
                        partnerAdapterAdListener
                    ).notifyShowFailed()
                }
            }
            // banner
            2 -> {
                // Banner ad shows on fetch
                partnerAdapterAdListener.onAdapterShowedAd(ad, null)
            }
        }
    }

    override fun invalidate(context: Context?, ad: Any) {
        // A banner is destroyed, and the weak reference is dropped only if it points to this same
        // view, so a newer banner stays tracked.
        if (ad is DTBAdView) {
            ad.destroy()

            if (ad == bannerView?.get()) {
                bannerView?.clear()
                bannerView = null
            }
        }

        // Runs for every ad type; when no interstitial entry matches, it does nothing.
        removeCachedAd(ad)
    }

    override fun setUp(
        context: Context,
        credentials: HashMap<*, *>,
        partnerAdapterInitListener: BasePartnerProxy.PartnerAdapterInitListener
    ) {
        try {
            // The credential must be a String under application_id; any other type falls through
            // to the missing-id error.
            val applicationKey = credentials["application_id"] as? String
            if (applicationKey != null) {
                AdRegistration.getInstance(applicationKey, context)
                AdRegistration.setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.OTHER))
                AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
                AdRegistration.enableLogging(true, DTBLogLevel.All)

                partnerAdapterInitListener.onAdapterInit(null)
            } else {
                partnerAdapterInitListener.onAdapterInit(Error("No application id to initialize Amazon Publisher Services."))
            }
        } catch (e: IllegalArgumentException) {
            // Only IllegalArgumentException is caught; other exceptions thrown by the setup calls
            // propagate to the caller.
            partnerAdapterInitListener.onAdapterInit(Error("Unable to initialize Amazon Publisher Services. $e"))
        }
    }

    override fun setGDPR(gdprDoesApply: Boolean) {
        // Marks that no consent-management platform is used, so consent is set directly through
        // setUserConsent.
        AdRegistration.setCMPFlavor(AdRegistration.CMPFlavor.CMP_NOT_DEFINED)
        this.gdprApplies = gdprDoesApply
        LogController.d( "[Privacy] [ApsAdapter] is subject to GDPR: $gdprDoesApply")
    }

    override fun setUserConsent(consent: Boolean) {
        // Has no effect unless setGDPR(true) came earlier, so the order of these two calls
        // matters.
        if (gdprApplies) {
            if (consent) {
                AdRegistration.setConsentStatus(AdRegistration.ConsentStatus.EXPLICIT_YES)
                LogController.d( "[Privacy] [ApsAdapter] AdRegistration.setConsentStatus(EXPLICIT_YES)")
            } else {
                AdRegistration.setConsentStatus(AdRegistration.ConsentStatus.EXPLICIT_NO)
                LogController.d( "[Privacy] [ApsAdapter] AdRegistration.setConsentStatus(EXPLICIT_NO)")
            }
        }
    }

    override fun setCCPA(hasGivenConsent: Boolean) {
        ccpaConsent = hasGivenConsent
        LogController.d( "[Privacy] [ApsAdapter] CCPA Consent given: $hasGivenConsent")
    }

    override fun setCOPPA(isSubject: Boolean) {
        coppaApplies = isSubject
        LogController.d( "[Privacy] [ApsAdapter] is subject to COPPA: $isSubject")
    }

    private fun removeCachedAd(ad: Any) {
        // Runs on Main like the other interstitials accesses. It removes every entry whose value
        // equals the ad, so duplicate entries under several keys are all removed.
        CoroutineScope(Dispatchers.Main).launch {
            val iterator = interstitials.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (next.value == ad) {
                    iterator.remove()
                }
            }
        }
    }

    /**
     * Connects the Amazon SDK's callback to the suspended preBid call; each instance must resume
     * its continuation only once.
     */
    private class PreBidCallback (
        private val preBidRequest: PreBidSettings,
        private val continuation: Continuation<HeliumAdError?>
    ) : DTBAdCallback {
        override fun onSuccess(adResponse: DTBAdResponse) {
            // Replaces any earlier unused response for the placement, so only the latest bid is
            // loaded.
            bidResponses[preBidRequest.adIdentifier.placementName] = adResponse
            continuation.resume(null)
        }

        override fun onFailure(adError: AdError) {
            // Removing the old response makes getBidderMutables report "" and makes load take its
            // failure path, instead of using an outdated bid.
            bidResponses.remove(preBidRequest.adIdentifier.placementName)
            continuation.resume(
                HeliumAdError(
                    "Failed to prebid ${preBidRequest.adIdentifier.placementName} with error $adError",
                    0
                )
            )
        }
    }
}
