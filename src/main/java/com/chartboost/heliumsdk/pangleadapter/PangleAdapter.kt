package com.chartboost.heliumsdk.pangleadapter

import android.app.Activity
import android.content.Context
import android.view.View
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.core.bannerexpress.BannerExpressView
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.proxies.BasePartnerProxy.PartnerAdapterAdListener
import com.chartboost.heliumsdk.proxies.BasePartnerProxy.PartnerAdapterInitListener
import com.chartboost.heliumsdk.utils.HeliumAdapter
import com.chartboost.heliumsdk.utils.LogController
import com.chartboost.heliumsdk.pangleadapter.impl.PangleBannerLoadListener
import com.chartboost.heliumsdk.pangleadapter.impl.PangleInterstitialLoadListener
import com.chartboost.heliumsdk.pangleadapter.impl.PangleRewardedLoadListener
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The Chartboost Helium Pangle adapter.
 */
class PangleAdapter : HeliumAdapter {
    /**
     * A flag indicating the present GDPR status. It is stored here and used for
     * TTAdSdk#setGdpr in [setUserConsent].
     */
    var gdprEnabled = false

    /**
     * Each flag is cleared at the start of a load of its format and read by readyToShow.
     */
    var fullScreenLoaded = AtomicBoolean(false)

    var rewardLoaded = AtomicBoolean(false)

    var bannerLoaded = AtomicBoolean(false)

    /**
     * The last loaded TTNativeExpressAd of type banner, destroyed and cleared in [invalidate].
     */
    var bannerRef: WeakReference<TTNativeExpressAd>? = null

    /**
     * Initialize the Pangle SDK.
     *
     * @param context The current [Context].
     * @param credentials Any needed credentials for initialization.
     * @param partnerAdapterInitListener A [PartnerAdapterInitListener] to notify Helium of the initialization result.
     */
    override fun setUp(
        context: Context,
        credentials: HashMap<*, *>,
        partnerAdapterInitListener: PartnerAdapterInitListener,
    ) {
        // A missing key and a non-String value both yield null and take the error branch.
        val appId = credentials["application_id"] as? String

        if (appId != null) {
            TTAdSdk.init(
                context,
                TTAdConfig
                    .Builder()
                    .appId(appId)
                    .supportMultiProcess(false)
                    .data(getEmbeddedMetadata())
                    .build(),
                PangleInitCallback(partnerAdapterInitListener),
            )
        } else {
            // Reported synchronously. TTAdSdk.init is never called without an app ID.
            partnerAdapterInitListener.onAdapterInit(
                Error("Pangle setUp failed. Missing AppId"),
            )
        }
    }

    /**
     * JSON metadata passed to TTAdConfig.data, naming the mediation layer and the adapter version.
     * The version is a literal, so it must be edited by hand.
     */
    private fun getEmbeddedMetadata(): String = "[{\"name\":\"mediation\",\"value\":\"Helium\"},{\"name\":\"adapter_version\",\"value\":\"2.9.0.0\"}]"

    /**
     * Get the network SDK version string.
     */
    override fun getVersion() = TTAdSdk.getAdManager().sdkVersion

    /**
     * Notify the partner SDK of the COPPA status. Pangle takes 1 when the user is a child
     * and 0 otherwise.
     *
     * @param coppaEnabled If users COPPA status is enabled or not.
     */
    override fun setCOPPA(coppaEnabled: Boolean) {
        val pangleStatus: CoppaStatus =
            if (coppaEnabled) {
                CoppaStatus.CHILD
            } else {
                CoppaStatus.ADULT
            }
        LogController.d("[Privacy] [PangleAdapter] setCOPPA(${pangleStatus.value})")
        TTAdSdk.setCoppa(pangleStatus.value)
    }

    /**
     * Notify the partner SDK of the GDPR subject status. We will store the status here and then use
     * it for TTAdSdk#setGdpr in [setUserConsent].
     *
     * @param gdprSubject If end user is subject to GDPR or not.
     */
    override fun setGDPR(gdprSubject: Boolean) {
        // Only stored here. Pangle receives nothing until setUserConsent runs.
        gdprEnabled = gdprSubject
        LogController.d("[Privacy] [PangleAdapter] isGDPR set $gdprEnabled")
    }

    /**
     * Set the Pangle GDPR value from the stored GDPR status and the consent: granted only when
     * GDPR applies and the user consented.
     *
     * @param consentGiven If end user has given GDPR consent or not.
     */
    override fun setUserConsent(consentGiven: Boolean) {
        val status: GdprStatus
        // gdprEnabled is read at this moment, so setGDPR must be called before this for its value
        // to take effect.
        if (gdprEnabled && consentGiven) {
            status = GdprStatus.USER_HAS_GRANTED
            LogController.d("[Privacy] [PangleAdapter] TTAdSdk#setGdpr(${status.value})")
            TTAdSdk.setGdpr(status.value)
        } else {
            status = GdprStatus.USER_HAS_NOT_GRANTED
            LogController.d("[Privacy] [PangleAdapter] TTAdSdk#setGdpr(${status.value})")
            TTAdSdk.setGdpr(status.value)
        }
    }

    /**
     * Notify the partner SDK of the CCPA status.
     *
     * @param hasGrantedCcpaConsent If the user's CCPA status has been granted or not.
     */
    override fun setCCPA(hasGrantedCcpaConsent: Boolean) {
        val status: CcpaStatus
        if (hasGrantedCcpaConsent) {
            status = CcpaStatus.USER_HAS_GRANTED
            LogController.d("[Privacy] [PangleAdapter] setCCPA(${status.value})")
            TTAdSdk.setCCPA(status.value)
        } else {
            status = CcpaStatus.USER_HAS_NOT_GRANTED
            LogController.d("[Privacy] [PangleAdapter] setCCPA(${status.value})")
            TTAdSdk.setCCPA(status.value)
        }
    }

    /**
     * Bidding is not supported for Pangle, so this returns an empty map.
     *
     * @return An empty String map of bidder constants.
     */
    override fun getBidderConstants(): HashMap<String, String> {
        return hashMapOf()
    }

    /**
     * Bidding is not supported for Pangle, so this returns an empty map.
     *
     * @return An empty String map of bidder mutables.
     */
    override fun getBidderMutables(): HashMap<String, String> {
        return hashMapOf()
    }

    /**
     * Attempt to load a Pangle ad.
     *
     * @param context Activity context.
     * @param adFormat The ad format: 0 interstitial, 1 rewarded, 2 banner.
     * @param bid Metadata for the current PreBid placement.
     * @param partnerAdapterAdListener Listener to notify Helium of ad events.
     */
    override fun load(
        context: Context,
        adFormat: Int,
        bid: Bid,
        partnerAdapterAdListener: PartnerAdapterAdListener,
    ) {
        val pangleSlotID = bid.partnerPlacementName

        when (adFormat) {
            0 -> {
                // Clear readiness before starting a new load, so readyToShow returns false until
                // this load finishes. If the flag is already false, this does nothing.
                fullScreenLoaded.compareAndSet(true, false)

                TTAdSdk
                    .getAdManager()
                    .createAdNative(context)
                    .loadFullScreenVideoAd(
                        AdSlot
                            .Builder()
                            .setCodeId(pangleSlotID)
                            .build(),
                        PangleInterstitialLoadListener(
                            partnerAdapterAdListener,
                            pangleSlotID,
                            this,
                        ),
                    )
            }
            1 ->
                {
                    // Same rule as the interstitial branch: rewarded readiness is cleared before
                    // each new rewarded load.
                    rewardLoaded.compareAndSet(true, false)
                    TTAdSdk
                        .getAdManager()
                        .createAdNative(context)
                        .loadRewardVideoAd(
                            AdSlot
                                .Builder()
                                .setCodeId(pangleSlotID)
                                .build(),
                            PangleRewardedLoadListener(
                                partnerAdapterAdListener,
                                pangleSlotID,
                                this,
                            ),
                        )
                }
            2 -> {
                val size: BannerSize
                // Only MEDIUM gets 300x250 dp. Every other size value falls back to the 320x50 dp
                // standard banner.
                when (bid.size) {
                    HeliumBannerAd.Size.MEDIUM -> {
                        size = BannerSize(300f, 250f)
                    }
                    else -> {
                        size = BannerSize(320f, 50f)
                    }
                }

                // Banner readiness is cleared before the load request, just as for the full-screen
                // formats.
                bannerLoaded.compareAndSet(true, false)
                TTAdSdk
                    .getAdManager()
                    .createAdNative(context)
                    .loadBannerExpressAd(
                        AdSlot
                            .Builder()
                            .setCodeId(pangleSlotID)
                            .setExpressViewAcceptedSize(size.widthDP, size.heightDP)
                            .build(),
                        PangleBannerLoadListener(
                            partnerAdapterAdListener,
                            pangleSlotID,
                            this,
                        ),
                    )
            }
        }
    }

    /**
     * Whether an ad of the given format has finished loading.
     *
     * @param adFormat The ad format: 0 interstitial, 1 rewarded, 2 banner.
     * @param ad The loaded ad.
     */
    override fun readyToShow(adFormat: Int, ad: Any): Boolean {
        // Readiness is tracked per format, not per ad, so `ad` is ignored. With two loads of one
        // format, the flag reflects whichever load last set it. Unknown formats are never ready.
        return when (adFormat) {
            0 -> fullScreenLoaded.get()
            1 -> rewardLoaded.get()
            2 -> bannerLoaded.get()
            else -> false
        }
    }

    /**
     * Attempt to show the currently loaded ad.
     *
     * @param context Activity context.
     * @param adUnitID The Helium ad unit ID.
     * @param adFormat The ad format: 0 interstitial, 1 rewarded, 2 banner.
     * @param ad The ad to be shown.
     * @param partnerAdapterAdListener Listener to notify Helium of ad events.
     */
    override fun show(context: Context, adUnitID: String,  adFormat: Int, ad: Any, partnerAdapterAdListener: PartnerAdapterAdListener) {
        // Formats other than 0, 1 and 2 fall through silently, with no show or error callback.
        when (adFormat) {
            0 -> {
                (context as? Activity)?.let {
                    // The unchecked cast throws ClassCastException if `ad` is not a
                    // TTFullScreenVideoAd.
                    showFullScreenAd(it, ad as TTFullScreenVideoAd, partnerAdapterAdListener)
                } ?: run {
                    // Full-screen ads need an Activity to present from. Any other context is
                    // reported as a show failure with code 7, and nothing is shown.
                    partnerAdapterAdListener.onAdapterShowedAd(ad, HeliumAdError("Context is not an activity", 7))
                }
            }
            1 -> {
                (context as? Activity)?.let {
                    showRewardAd(it, ad as TTRewardVideoAd, partnerAdapterAdListener)
                } ?: run {
                    partnerAdapterAdListener.onAdapterShowedAd(ad, HeliumAdError("Context is not an activity", 7))
                }
            }
            2 -> {
                // The banner view is already laid out once loaded, so showing only reports the
                // show and the impression right away. The cast throws if `ad` is another type.
                ad as BannerExpressView
                partnerAdapterAdListener.onAdapterShowedAd(ad, null)
                partnerAdapterAdListener.onAdapterRecordedImpression(ad, null)
            }
        }
    }

    /**
     * Invalidate banner Pangle ad if present. No-op otherwise.
     *
     * @param context Activity context.
     * @param ad The ad to be destroyed.
     */
    override fun invalidate(context: Context?, ad: Any) {
        // Non-View ads are ignored. Only the view that is identical to the stored banner reference
        // is destroyed. After clearing, a repeat call for the same view is a no-op.
        if (ad is View) {
            ad.takeIf { it === bannerRef?.get() }?.let {
                // Destroy the ad while the weak reference can still reach it. Clearing first would
                // leave nothing to destroy.
                bannerRef?.get()?.destroy()
                bannerRef?.clear()
                bannerRef = null
            }
        }
    }

    /**
     * The integer values are passed straight to TTAdSdk.setCCPA: 0 when granted, 1 when not.
     */
    enum class CcpaStatus(val value: Int) {
        USER_HAS_GRANTED(0),
        USER_HAS_NOT_GRANTED(1),
    }

    /**
     * The integer values are passed straight to TTAdSdk.setGdpr: 0 for USER_HAS_GRANTED, 1 for
     * USER_HAS_NOT_GRANTED.
     */
    enum class GdprStatus(val value: Int) {
        USER_HAS_GRANTED(0),
        USER_HAS_NOT_GRANTED(1),
    }

    enum class CoppaStatus(val value: Int) {
        ADULT(0),
        CHILD(1),
    }

    /**
     * A wrapper for Pangle initialization callbacks.
     *
     * @param listener The [PartnerAdapterInitListener] to be notified of initialization
     * events.
     */
    class PangleInitCallback(
        val listener: PartnerAdapterInitListener,
    ) : TTAdSdk.InitCallback {
        /**
         * Notify Helium of initialization success.
         */
        override fun success() {
            // A null error signals successful initialization to Helium.
            listener.onAdapterInit( null)
        }

        /**
         * Notify Helium of initialization failure.
         *
         * @param code Pangle specific error code
         * @param msg The [String] representation of the error.
         */
        override fun fail(
            code: Int,
            msg: String,
        ) {
            listener.onAdapterInit(
                Error("Pangle initialization failed with code:$code and error $msg"),
            )
        }
    }

    /**
     * Stateless helpers used from the Runnables posted in showFullScreenAd and showRewardAd.
     */
    companion object {
        private fun showFullScreenVideoOnUi(
            ad: TTFullScreenVideoAd,
            activity: Activity,
        ) {
            ad.showFullScreenVideoAd(activity)
        }

        private fun showRewardVideoOnUi(
            ad: TTRewardVideoAd,
            activity: Activity,
        ) {
            ad.showRewardVideoAd(activity)
        }
    }

    fun showFullScreenAd(
        activity: Activity,
        ad: TTFullScreenVideoAd,
        listener: PartnerAdapterAdListener,
    ) {
        // Attach the listener before showing, so onAdShow and later callbacks from this show are
        // not missed.
        ad.setFullScreenVideoAdInteractionListener(PangleFullScreenAdListener(listener, ad))
        // The Pangle show call is posted to the UI thread. The method itself may be called from
        // any thread.
        activity.runOnUiThread { showFullScreenVideoOnUi(ad, activity) }
    }

    fun showRewardAd(
        activity: Activity,
        ad: TTRewardVideoAd,
        listener: PartnerAdapterAdListener,
    ) {
        // As with full-screen ads, the listener is attached before the show is posted.
        ad.setRewardAdInteractionListener(PangleRewardAdListener(listener, ad))
        activity.runOnUiThread { showRewardVideoOnUi(ad, activity) }
    }

    class PangleRewardAdListener(
        val listener: PartnerAdapterAdListener,
        val ad: TTRewardVideoAd,
    ) : TTRewardVideoAd.RewardAdInteractionListener {
        override fun onAdShow() {
            // Pangle's show event is reported as both the show and the impression. There is no
            // separate impression callback.
            listener.onAdapterShowedAd(ad, null)
            listener.onAdapterRecordedImpression(ad, null)
        }

        override fun onAdVideoBarClick() {
            listener.onAdapterClickedAd(ad, null)
        }

        override fun onAdClose() {
            listener.onAdapterClosedAd(ad, null)
        }

        override fun onVideoComplete() {
            LogController.d("[PangleAdapter] On video complete")
        }

        override fun onVideoError() {
            LogController.d("[PangleAdapter] On video error")
        }

        override fun onRewardVerify(
            rewardVerify: Boolean,
            rewardAmount: Int,
            rewardName: String,
            code: Int,
            msg: String?,
        ) {
            // A reward is forwarded only when Pangle verifies it. The label joins amount and name,
            // so 10 and "coins" become "10 coins". Unverified rewards are only logged.
            if (rewardVerify) {
                listener.onAdapterRewardedAd(
                    ad,
                    "$rewardAmount $rewardName",
                    null,
                )
            } else {
                LogController.d("[PangleAdapter] OnRewardVerify failed")
            }
        }

        override fun onSkippedVideo() {
            LogController.d("[PangleAdapter] OnSkippedVideo")
        }
    }

    class PangleFullScreenAdListener(
        val listener: PartnerAdapterAdListener,
        val ad: TTFullScreenVideoAd,
    ) : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
        override fun onAdShow() {
            // As for rewarded ads, one show event produces both the show and the impression
            // callbacks.
            listener.onAdapterShowedAd(ad, null)
            listener.onAdapterRecordedImpression(ad, null)
        }

        override fun onAdVideoBarClick() {
            listener.onAdapterClickedAd(ad, null)
        }

        override fun onAdClose() {
            listener.onAdapterClosedAd(ad, null)
        }

        override fun onVideoComplete() {
            LogController.d("[PangleAdapter] On video complete")
        }

        override fun onSkippedVideo() {
            LogController.d("[PangleAdapter] OnSkippedVideo")
        }
    }

    /**
     * Banner dimensions in dp.
     */
    data class BannerSize(val widthDP: Float, val heightDP: Float)


}
