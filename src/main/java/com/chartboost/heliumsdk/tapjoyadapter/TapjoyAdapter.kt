package com.chartboost.heliumsdk.tapjoyadapter

import android.app.Activity
import android.content.Context
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.domain.PreBidSettings
import com.chartboost.heliumsdk.proxies.BasePartnerProxy.PartnerAdapterAdListener
import com.chartboost.heliumsdk.proxies.BasePartnerProxy.PartnerAdapterInitListener
import com.chartboost.heliumsdk.tapjoyadapter.impl.TapjoyPlacementAdListener
import com.chartboost.heliumsdk.tapjoyadapter.impl.TapjoyVideoAdListener
import com.chartboost.heliumsdk.utils.HeliumAdapter
import com.chartboost.heliumsdk.utils.LogController
import com.tapjoy.TJConnectListener
import com.tapjoy.TJPlacement
import com.tapjoy.Tapjoy
import com.tapjoy.TapjoyConnectFlag
import org.json.JSONException
import org.json.JSONObject

/**
 * A [HeliumAdapter] implementation for the Tapjoy SDK.
 * These methods are invoked by Helium through the [HeliumAdapter] interface when loading/showing
 * ads.
 */
class TapjoyAdapter : HeliumAdapter {

    /**
     * A reference to the sdk key that was used to init Tapjoy, used when making the connection call
     */
    var sdkKey: String? = null

    /**
     * Get the current version of the partner SDK.
     *
     * @return The partner SDK's version.
     */
    override fun getVersion(): String = Tapjoy.getVersion() ?: ""

    /**
     * Get the map of constants required for bidding with Tapjoy
     */
    override fun getBidderConstants(): HashMap<String, String> = hashMapOf<String, String>().apply {
        // Tapjoy's user token is sent under the "token" key as a bidding constant.
        put("token", Tapjoy.getUserToken())
    }

    /**
     * No per-request bidding values are supplied.
     */
    override fun getBidderMutables(): HashMap<String, String> = hashMapOf()

    /**
     * Notify the partner of the CCPA compliance.
     * Noop if not supported by the partner SDK.
     *
     * @param hasGivenCcpaConsent True if the user has given CCPA consent, false otherwise.
     */
    override fun setCCPA(hasGivenCcpaConsent: Boolean) {
        // IAB US Privacy string: the third character is the opt-out-of-sale flag, so consent maps
        // to "N" and no consent to "Y".
        val policy = Tapjoy.getPrivacyPolicy()
        if (hasGivenCcpaConsent) {
            policy.usPrivacy = "1YN-"
            LogController.d("[Privacy] [TapjoyAdapter] TJPrivacyPolicy#setUSPrivacy(\"1YN-\")")
        } else {
            policy.usPrivacy = "1YY-"
            LogController.d("[Privacy] [TapjoyAdapter] TJPrivacyPolicy#setUSPrivacy(\"1YY-\")")
        }
    }

    /**
     * Notify the partner of the COPPA subjectivity.
     * Noop if not supported by the partner SDK.
     *
     * @param isSubjectToCoppa True if the user is subject to COPPA, false otherwise.
     */
    override fun setCOPPA(isSubjectToCoppa: Boolean) {
        val policy = Tapjoy.getPrivacyPolicy()
        policy.setBelowConsentAge(isSubjectToCoppa)
        LogController.d("[Privacy] [TapjoyAdapter] TJPrivacyPolicy#setBelowConsentAge($isSubjectToCoppa)")
    }

    /**
     * Notify the partner of the GDPR applicability.
     * Noop if not supported by the partner SDK.
     *
     * @param gdprApplies True if GDPR applies, false otherwise.
     */
    override fun setGDPR(gdprApplies: Boolean) {
        val policy = Tapjoy.getPrivacyPolicy()
        policy.setSubjectToGDPR(gdprApplies)
        LogController.d("[Privacy] [TapjoyAdapter] TJPrivacyPolicy#setSubjectToGDPR($gdprApplies)")
    }

    /**
     * Notify the partner of the GDPR consent status.
     * Noop if not supported by the partner SDK.
     *
     * @param hasGivenPartnerConsent True if GDPR consent is given, false otherwise.
     */
    override fun setUserConsent(hasGivenPartnerConsent: Boolean) {
        // Consent is passed to Tapjoy as the string "1" or "0", not as a boolean.
        val policy = Tapjoy.getPrivacyPolicy()
        if (hasGivenPartnerConsent) {
            policy.userConsent = "1"
            LogController.d("[Privacy] [TapjoyAdapter] TJPrivacyPolicy#setUserConsent(\"1\")")
        } else {
            policy.userConsent = "0"
            LogController.d("[Privacy] [TapjoyAdapter] TJPrivacyPolicy#setUserConsent(\"0\")")
        }
    }

    /**
     * Initialize the partner SDK so that it is ready to load ads
     *
     * @param context The current [Context]
     * @param credentials A [HashMap] containing any paramters required to initialize the partner's sdk (e.g, tokens, keys, etc)
     * @param listener A [PartnerAdapterInitListener] to notify Helium of the consequence of the initialization
     */
    override fun setUp(
        context: Context,
        credentials: HashMap<*, *>,
        listener: PartnerAdapterInitListener
    ) {
        // A missing sdk_key fails init through the listener. A non-String value throws from the
        // cast instead. The key is stored because load() connects again with it.
        credentials["sdk_key"]?.let { sdkKey ->
            sdkKey as String
            this.sdkKey = sdkKey
            // The application context is used so the long-lived connection does not hold on to the
            // caller's Activity.
            Tapjoy.connect(
                context.applicationContext,
                sdkKey,
                TapjoyConnectFlag.CONNECT_FLAG_DEFAULTS,
                TapjoyInitConnectListener(listener)
            )
        } ?: listener.onAdapterInit(Error("TapjoyAdapter is missing sdk_key credentials."))
    }

    /**
     * A null error passed to onAdapterInit signals success.
     */
    class TapjoyInitConnectListener(
        private val initListener: PartnerAdapterInitListener
    ) : TJConnectListener {
        override fun onConnectFailure() {
            initListener.onAdapterInit(Error("Connection Failure"))
        }

        override fun onConnectSuccess() {
            initListener.onAdapterInit(null)
        }
    }

    /**
     * Start fetching an ad from the partner SDK so that it is ready to be shown.
     *
     * @param context           The current [Context]
     * @param adType            The ad format (interstitial/rewarded).
     * @param bid               A [Bid] instance containing any info needed to load the ad.
     * @param listener          A [PartnerAdapterAdListener] to notify Helium of the consequence of the load attempt.
     */
    override fun load(
        context: Context,
        adType: Int,
        bid: Bid,
        listener: PartnerAdapterAdListener
    ) {
        // Every load reconnects with the key stored by setUp, which is null if setUp never ran.
        // The caller's context is passed through and must be an Activity for the load to go on.
        Tapjoy.connect(
            context,
            sdkKey,
            TapjoyConnectFlag.CONNECT_FLAG_DEFAULTS,
            TapjoyLoadConnectListener(context, listener, bid, this, adType)
        )
    }

    /** Nested class to handle connection listening */
    class TapjoyLoadConnectListener(
        private val context: Context,
        private val adListener: PartnerAdapterAdListener,
        private val bid: Bid,
        private val adapter: TapjoyAdapter,
        private val adType: Int
    ) : TJConnectListener {
        override fun onConnectFailure() {
            adListener.onAdapterLoadedAd(
                bid.adIdentifier,
                HeliumAdError("Tapjoy failed to initialize", 7)
            )
        }

        /**
         * The Activity check happens only after connecting, so a non-Activity context still costs
         * a connect call before failing.
         */
        override fun onConnectSuccess() {
            // Tapjoy requires an activity context
            if (context !is Activity) {
                adListener.onAdapterLoadedAd(
                    bid.adIdentifier,
                    HeliumAdError("Tapjoy requires an Activity context to work", 7)
                )
                return
            }

            // Set tapjoy params for the placement
            Tapjoy.setActivity(context)
            val placement = Tapjoy.getPlacement(
                bid.partnerPlacementName,
                TapjoyPlacementAdListener(adListener)
            ).apply {
                // Tags the placement with the mediation name and a fixed adapter version string.
                mediationName = "Helium"
                adapterVersion = "2.9.0.0"
            }

            // set data provided by the bid response on the placement if this is a programmatic ad
            if (!bid.isMediation()) {
                // Programmatic bids carry a JSON string at ext.bidder.tapjoy.tj_data. Its "id" and
                // "ext_data" become the placement's auction data. A missing key throws
                // JSONException from getJSONObject or getString, and that path reports error 4 and
                // returns before any request.
                try {
                    adapter.getBidderConstants()
                    HashMap<String, String>().apply {
                        val tjData = bid.getJSONResponse()
                            ?.getJSONObject("ext")
                            ?.getJSONObject("bidder")
                            ?.getJSONObject("tapjoy")
                            ?.getString("tj_data")
                        if (tjData != null) {
                            val dataObj = JSONObject(tjData)
                            put("id", dataObj.getString("id"))
                            put("ext_data", dataObj.getString("ext_data"))
                            placement.auctionData = this
                        } else {
                            adListener.onAdapterLoadedAd(bid.adIdentifier, HeliumAdError("onPartnerLoadedAdError", 4))
                            return
                        }
                    }
                } catch (ex: JSONException) {
                    adListener.onAdapterLoadedAd(bid.adIdentifier, HeliumAdError("onPartnerLoadedAdError", 4))
                    return
                }
            }

            // attempt to request the proper ad type.
            when (adType) {
                // Both 0 and 1 request content, but only 1 gets a video listener. Any other adType
                // makes no request and reports nothing.
                0 -> {
                    placement.requestContent()
                }
                1 -> {
                    placement.videoListener = TapjoyVideoAdListener(adListener)
                    placement.requestContent()
                }
            }
        }
    }

    /**
     * Return true if the loaded ad is ready to be shown.
     *
     * @param adType The ad format.
     * @param ad The loaded ad.
     */
    override fun readyToShow(adType: Int, ad: Any): Boolean {
        // Any ad that is not a TJPlacement is never ready.
        return ad is TJPlacement && ad.isContentReady
    }

    /**
     * Show a loaded ad.
     *
     * @param context The current [Context].
     * @param adUnitID The ad unit ID.
     * @param adType The ad format.
     * @param ad The ad to be shown.
     * @param listener A [PartnerAdapterAdListener] to notify Helium of the consequence of the show attempt.
     */
    override fun show(
        context: Context,
        adUnitID: String,
        adType: Int,
        ad: Any,
        listener: PartnerAdapterAdListener
    ) {
        // Success is not reported here. Only a non-TJPlacement ad produces an immediate show
        // error.
        if (ad is TJPlacement) {
            ad.showContent()
            return
        } else {
            listener.onAdapterShowedAd(ad, HeliumAdError("Tapjoy failed to show ad", 11))
            return
        }
    }
    override suspend fun preBid(
        context: Context,
        settings: PreBidSettings
    ): HeliumAdError? {
        // No Tapjoy-specific pre-bid step; the interface default is used.
        return super.preBid(context, settings)
    }

    /**
     * Requests the SDK do all necessary clean up, when an Ad needs to be re-used or destroyed.
     */
    override fun invalidate(context: Context?, ad: Any) { /* No-op */
    }
}
