package com.chartboost.heliumsdk.fyberadapter

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.fyberadapter.impl.FyberAdViewForwarder
import com.chartboost.heliumsdk.fyberadapter.impl.FyberRequestForwarder
import com.chartboost.heliumsdk.fyberadapter.impl.FyberSpotRequestHandler
import com.chartboost.heliumsdk.proxies.BasePartnerProxy.PartnerAdapterAdListener
import com.chartboost.heliumsdk.proxies.BasePartnerProxy.PartnerAdapterInitListener
import com.chartboost.heliumsdk.utils.HeliumAdapter
import com.chartboost.heliumsdk.utils.LogController
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener.FyberInitStatus
import java.lang.ref.WeakReference

class FyberAdapter : HeliumAdapter {

    // Flag to determine if Fyber has been initialized.
    private var initialized = false

    // Weak reference to provided banner ad view.
    internal var adReference: WeakReference<SpotView>? = null

    // keep track of gdpr
    private var gdprApplies: Boolean = false

    /**
     * Generate the map of constants required across bidder instances.
     */
    override fun getBidderConstants(): HashMap<String, String> = HashMap()

    /**
     * Generate the map of placeholders required for each bidder instance.
     */
    override fun getBidderMutables(): HashMap<String, String> = HashMap()

    /**
     * Get the version of the Fyber SDK.
     *
     * @return The Fyber SDK version.
     */
    override fun getVersion(): String = InneractiveAdManager.getVersion()

    /**
     * Destroy the ad. This is mainly for banner ads that don't provide their own destroy methods.
     *
     * @param ad current adView object
     */
    override fun invalidate(context: Context?, ad: Any) {
        (ad as? SpotView)?.let { fyberAdView ->
            fyberAdView.spot.destroy()
            // Equality is checked against the tracked banner view, so only that view clears
            // adReference. Any other SpotView still has its spot destroyed, and a cleared or null
            // reference never matches a non-null ad.
            when (ad) {
                adReference?.get() -> {
                    adReference?.clear()
                    adReference = null
                }
                else -> { }
            }
        }
    }

    /**
     * Attempts to load an interstitial/rewarded/banner ad for the placement of the bid.
     *
     * @param context       The current [Context].
     * @param adType        The ad format.
     * @param bid           The bid holding the Fyber placement name.
     * @param listener      A [PartnerAdapterAdListener] to notify Helium of ad events.
     */
    override fun load(context: Context, adType: Int, bid: Bid, listener: PartnerAdapterAdListener) {
        // A load before a usable init result reports error code 7 under the bid's placement name
        // and makes no request.
        if (initialized) {
            val pid = bid.partnerPlacementName
            // Formats other than 0, 1 and 2 request nothing and never call the listener.
            when (adType) {
                // Interstitial and rewarded
                0, 1 -> {
                    // The request listener is set before requestAd so the load result reaches
                    // Helium.
                    val fyberSpot = createVideoSpot()
                    fyberSpot.setRequestListener(FyberRequestForwarder(listener))

                    val request = InneractiveAdRequest(pid)
                    fyberSpot.requestAd(request)
                }

                // Banner
                2 -> {
                    val adSpot = InneractiveAdSpotManager.get().createSpot()
                    val adContentController = InneractiveAdViewUnitController()
                    adSpot.addUnitController(adContentController)
                    // Same mediation name and version as createVideoSpot.
                    adSpot.mediationName = "Helium"
                    adSpot.mediationVersion = "2.9.0"
                    // The handler gets the adapter and context as well as the listener, unlike the
                    // fullscreen path, which only forwards request events.
                    val spotHandler = FyberSpotRequestHandler(adSpot, pid, listener, this, context)
                    adSpot.setRequestListener(spotHandler)
                    adSpot.requestAd(InneractiveAdRequest(pid))
                }
            }
        } else {
            listener.onAdapterLoadedAd(
                    bid.partnerPlacementName,
                    HeliumAdError("Fyber failed to Initialize", 7)
            )
        }
    }

    /**
     * Whether the ad is ready to be shown.
     *
     * @param adType current ad format
     * @param ad    current ad object
     * @return  true if ad is ready to show else false
     */
    override fun readyToShow(adType: Int, ad: Any) = when (adType) {
        // For formats 0 and 1 a non-spot ad throws ClassCastException rather than returning false.
        // A banner counts as ready when it is any ViewGroup.
        0, 1 -> (ad as InneractiveAdSpot).isReady
        2 -> ad is ViewGroup
        else -> false
    }

    /**
     * Used to indicate that the user is a minor. Not used by this adapter.
     *
     * @param isUserUnderage true if the user is a minor, false otherwise
     */
    override fun setCOPPA(isUserUnderage: Boolean) { }

    /**
     * Stores whether GDPR applies to the user.
     *
     * @param gdprApplies   Whether GDPR applies to the user or not.
     */
    override fun setGDPR(gdprApplies: Boolean) {
        this.gdprApplies = gdprApplies
        LogController.d("[Privacy] [FyberAdapter] isGDPR set $gdprApplies")
    }

    /**
     * Sets user consent for GDPR if GDPR applies, clears the GDPR consent data otherwise.
     *
     * @param isUserConsent  True if the user has consented, false otherwise.
     */
    override fun setUserConsent(isUserConsent: Boolean) {
        // Consent is forwarded only when setGDPR(true) was called earlier. Calling setUserConsent
        // first, or with GDPR off, clears any stored consent data instead.
        if (this.gdprApplies) {
            InneractiveAdManager.setGdprConsent(
                isUserConsent,
                InneractiveAdManager.GdprConsentSource.External)
            LogController.d("[Privacy] [FyberAdapter] InneractiveAdManager#setGdprConsent(" +
                    "$isUserConsent, External)")
        } else {
            InneractiveAdManager.clearGdprConsentData()
            LogController.d("[Privacy] [FyberAdapter] InneractiveAdManager#clearGdprConsentData()")
        }
    }

    /**
     * Notify the adapter of the user's CCPA preference.
     *
     * @param hasGivenCcpaConsent true if the user has given consent under CCPA, false otherwise
     */
    override fun setCCPA(hasGivenCcpaConsent: Boolean) {
        if (hasGivenCcpaConsent) {
            InneractiveAdManager.setUSPrivacyString(US_PRIVACY_STRING_IS_OPT_OUT_TRUE)
            LogController.d("[Privacy] [FyberAdapter] InneractiveAdManager#setUSPrivacyString(" +
                    "\"$US_PRIVACY_STRING_IS_OPT_OUT_TRUE\"")
        } else {
            InneractiveAdManager.setUSPrivacyString(US_PRIVACY_STRING_IS_OPT_OUT_FALSE)
            LogController.d("[Privacy] [FyberAdapter] InneractiveAdManager#setUSPrivacyString(" +
                    "\"$US_PRIVACY_STRING_IS_OPT_OUT_FALSE\"")
        }
    }

    /**
     * Initialize the Fyber SDK so that it is ready to request ads.
     *
     * @param context            The current [Context]
     * @param credentials        The credentials holding the Fyber app id
     * @param listener           A [PartnerAdapterInitListener] to notify Helium of init events.
     */
    override fun setUp(context: Context, credentials: HashMap<*, *>, listener: PartnerAdapterInitListener) {
        (credentials[FYBER_APP_ID_KEY] as? String)?.let { fyberAppId ->
            InneractiveAdManager.initialize(context, fyberAppId) { status ->
                onFyberInit(listener, this, status)
            }
        } ?: run {
            // Also reached when the app id is present but not a String. The Fyber SDK is then
            // never initialized.
            notifyInitFailure(listener, "Fyber setUp failed. Missing AppId")
        }
    }

    /**
     * onFyberInit and onRewarded take the adapter or spot explicitly because the companion holds
     * no instance state.
     */
    companion object {
        /**
         * US privacy string set when the user has given CCPA consent.
         */
        const val US_PRIVACY_STRING_IS_OPT_OUT_TRUE = "1YN-"

        /**
         * US privacy string set when the user has not given CCPA consent.
         */
        const val US_PRIVACY_STRING_IS_OPT_OUT_FALSE = "1YY-"

        /**
         * Credentials key of the required Fyber App id.
         */
        private const val FYBER_APP_ID_KEY = "fyber_app_id"

        /**
         * Sets [initialized] to true and reports success when the status is SUCCESSFULLY or FAILED,
         * otherwise reports the failure through [notifyInitFailure].
         */
        private fun onFyberInit(listener: PartnerAdapterInitListener, adapter: FyberAdapter, status: FyberInitStatus) {
            when (status) {
                FyberInitStatus.SUCCESSFULLY -> {
                    // The listener is told before the flag is set, so a load started synchronously
                    // inside onAdapterInit still takes the not-initialized path.
                    listener.onAdapterInit(null)
                    adapter.initialized = true
                }
                // FAILED is handled exactly like SUCCESSFULLY: later loads go on to request ads.
                FyberInitStatus.FAILED -> {
                    listener.onAdapterInit(null)
                    adapter.initialized = true
                }
                // Any status not listed below leaves initialized false and never calls the
                // listener.
                FyberInitStatus.FAILED_NO_KITS_DETECTED -> adapter.notifyInitFailure(listener, "Fyber initialization failed, no kits detected")
                FyberInitStatus.INVALID_APP_ID -> adapter.notifyInitFailure(listener, "Fyber initialization failed, invalid app id")
                else -> { }
            }
        }

        /**
         * Use the [listener] provided to send a reward callback to Helium with the current Fyber
         * video ad spot.
         */
        private fun onRewarded(listener: PartnerAdapterAdListener, videoSpot: InneractiveAdSpot, spot: InneractiveAdSpot?) {
            // The reward is always reported against the spot that was shown, with an empty label
            // and no error.
            listener.onAdapterRewardedAd(videoSpot, "", null)
        }
    }

    /**
     * Forwards the banner ad view events to the [listener].
     */
    internal fun addAdViewEventsListener(controller: InneractiveAdViewUnitController, listener: PartnerAdapterAdListener) {
        controller.setEventsListener(FyberAdViewForwarder(listener))
    }

    /**
     * Returns a new Fullscreen ad spot and adds a controller to use with the returned [InneractiveAdSpot].
     */
    private fun createVideoSpot(): InneractiveAdSpot {
        val fyberSpot = InneractiveAdSpotManager.get().createSpot()
        val adContentController = InneractiveFullscreenUnitController()
        adContentController.addContentController(InneractiveFullscreenVideoContentController())
        fyberSpot.addUnitController(adContentController)
        // These mediation values are also set on banner spots in load. Keep both places in step.
        fyberSpot.mediationName = "Helium"
        fyberSpot.mediationVersion = "2.9.0"
        return fyberSpot
    }

    /**
     * Show the fullscreen ad
     *
     * @param activity  current activity
     * @param videoSpot Fyber ad spot
     * @param listener  A [PartnerAdapterAdListener] to notify Helium of show events.
     */
    private fun showFullscreen(activity: Activity, videoSpot: InneractiveAdSpot, listener: PartnerAdapterAdListener) {
        // The cast holds only for spots built by createVideoSpot, whose single unit controller is
        // fullscreen. Any other spot throws ClassCastException here.
        val controller = videoSpot.selectedUnitController as InneractiveFullscreenUnitController
        // Event and reward listeners are attached before show so that no event raised during show
        // is missed.
        controller.eventsListener = FullscreenEventsListener(listener)
        controller.setRewardedListener {
            onRewarded(listener, videoSpot, it)
        }
        controller.show(activity)
    }

    /**
     * Show method for full screen and banner ads.
     *
     * @param activity The current [Context], which must be an [Activity].
     * @param adFormat The ad format used for this ad
     * @param ad The ad object to be shown
     * @param listener A [PartnerAdapterAdListener] to notify Helium of show events.
     */
    override fun show(activity: Context, unitId: String, adFormat: Int, ad: Any, listener: PartnerAdapterAdListener) {
        // A non-Activity context fails the show with code 7 and stops there. Nothing is displayed.
        if (activity !is Activity) {
            listener.onAdapterShowedAd(
                ad,
                HeliumAdError("Context is not an activity", 7))
            return
        }
        when (adFormat) {
            0, 1 -> {
                showFullscreen(activity, ad as InneractiveAdSpot, listener)
            }
            2 -> {
                // A banner makes no SDK call on show. It is reported as shown and as an impression
                // at once.
                listener.onAdapterShowedAd(ad, null)
                listener.onAdapterRecordedImpression(ad, null)
            }
        }
    }

    /**
     * Private method to notify that the adapter's initialization has failed with the given reason.
     */
    private fun notifyInitFailure(listener: PartnerAdapterInitListener, reason: String) {
        // The reason text is wrapped in a plain Error for the init listener.
        listener.onAdapterInit(Error(reason))
    }

    /**
     * Listener for full screen ad events
     */
    private class FullscreenEventsListener(val listener: PartnerAdapterAdListener) : InneractiveFullscreenAdEventsListener {
        /**
         * A display error is reported through the show callback, and the spot is then destroyed,
         * so it cannot be shown again.
         */
        override fun onAdEnteredErrorState(ad: InneractiveAdSpot, error: InneractiveUnitController.AdDisplayError) {
            listener.onAdapterShowedAd(ad, HeliumAdError(
                error.message ?: "FyberAdapter onAdEnteredErrorState",
                7
            ))
            ad.destroy()
        }
        override fun onAdDismissed(ad: InneractiveAdSpot) {
            listener.onAdapterClosedAd(ad, null)
            // The spot is single use: it is destroyed once Helium has been told of the close.
            ad.destroy()
        }
        override fun onAdImpression(ad: InneractiveAdSpot) {
            // One Fyber impression yields both a show and an impression callback, the same pair
            // the banner path sends.
            listener.onAdapterShowedAd(ad, null)
            listener.onAdapterRecordedImpression(ad, null)
        }
        override fun onAdClicked(ad: InneractiveAdSpot) { listener.onAdapterClickedAd(ad, null) }
        override fun onAdWillOpenExternalApp(ad: InneractiveAdSpot) { /* unused */ }
        override fun onAdWillCloseInternalBrowser(ad: InneractiveAdSpot) { /* unused */ }
    }

    /**
     * Wrapping the spot in the banner's view lets invalidate reach and destroy it from the view
     * alone.
     */
    class SpotView(context: Context, val spot: InneractiveAdSpot) : FrameLayout(context)
}
