/*
 * Bridges the Helium mediation layer to the AdColony SDK. setUp configures AdColony with the app
 * ID and zone list from the credentials, load requests either a banner view or a full-screen ad,
 * and show displays it. Load results and later events go back through the
 * PartnerAdapterAdListener, either from the inline banner listener or from
 * AdColonyInterstitialAdListener. The latest filled banner is held weakly in adViewRef, which the
 * banner fill callback and invalidate both read and clear. Each privacy setter starts from the app
 * options AdColony currently returns, changes one framework or consent entry and writes the
 * options back.
 */
package com.chartboost.heliumsdk.adcolonyadapter

import android.app.Application
import android.content.Context
import android.view.View

import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdOptions
import com.adcolony.sdk.AdColonyAdSize
import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColonyAdViewListener
import com.adcolony.sdk.AdColonyAppOptions
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyZone
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.chartboost.heliumsdk.utils.HeliumAdapter
import com.chartboost.heliumsdk.utils.LogController

import java.lang.ref.WeakReference

import org.json.JSONArray
import org.json.JSONException

class AdColonyAdapter : HeliumAdapter {

    /**
     * Weak reference to the latest filled banner. onRequestFilled replaces it after destroying the
     * previous banner, and invalidate drops it only when the invalidated view is this same banner.
     */
    var adViewRef: WeakReference<AdColonyAdView>? = null

    /**
     * Returns a map of the bidder information signals that indicate
     * to Chartboost what kind of bids should be returned.
     *
     * @return A map of bidder information constants.
     */
    override fun getBidderConstants(): HashMap<String, String> {
        // Signals come from AdColony.collectSignals() and are sent under the single key adc_data.
        return hashMapOf(Pair("adc_data",AdColony.collectSignals()))
    }

    /**
     * Returns a map of the bidder information mutables. Always empty.
     *
     * @return A map of bidder information mutables.
     */
    override fun getBidderMutables(): HashMap<String, String> {
        return hashMapOf()
    }

    /**
     * The version of the partner SDK.
     */
    override fun getVersion(): String {
        // Falls back to an empty string when AdColony reports no version, so the non-null return
        // type holds.
        return AdColony.getSDKVersion() ?: ""
    }

    /**
     * Perform any necessary operations to clean up and invalidate the partner's ad
     * in preparation for garbage collection.
     */
    override fun invalidate(context: Context?, ad: Any) {
        // Only banner views get explicit teardown here; any other ad object passes through
        // untouched.
        if (ad is AdColonyAdView) {
            ad.destroy()
            adViewRef?.let { viewReference ->
                if (ad === viewReference.get()) {
                    viewReference.clear()
                    adViewRef = null
                }
            }
        }
    }

    /**
     * Whether or not the partner is ready to show the specified ad.
     */
    override fun readyToShow(adType: Int, ad: Any): Boolean {
        // A full-screen ad stays ready until AdColony marks it expired, a banner view is ready as
        // soon as it exists, and any other object is never ready.
        return if (ad is AdColonyInterstitial) {
            !ad.isExpired
        } else {
            ad is AdColonyAdView
        }
    }

    /**
     * Load a partner ad.
     */
    override fun load(
        context: Context,
        adType: Int,
        bid: Bid,
        partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener
    ) {
        // Created up front because both the mediation path and the bid path use it for non-banner
        // requests.
        val adColonyInterstitialAdListener = AdColonyInterstitialAdListener(partnerAdapterAdListener)

        // 1 is the rewarded ad type.
        if (adType == 1) {
            // Registered globally on AdColony, so each rewarded load replaces any earlier reward
            // listener; the amount is forwarded as text, for example 10 becomes "10".
            AdColony.setRewardListener { reward ->
                partnerAdapterAdListener.onAdapterRewardedAd(null, reward.rewardAmount.toString(), null)
            }

            // A rewarded request for a zone AdColony does not flag as rewarded fails at once with
            // error code 7 and never reaches AdColony's request methods.
            if (!AdColony.getZone(bid.partnerPlacementName).isRewarded) {
                partnerAdapterAdListener.onAdapterLoadedAd(
                    null,
                    HeliumAdError("Interstitial onPartnerLoadedAdError", 7)
                )
                return
            }
        }

        // Banner callbacks: only click, fill and no-fill are forwarded, while open, close and
        // leave-application events are ignored.
        val adColonyAdViewListener = object : AdColonyAdViewListener() {
            override fun onClicked(ad: AdColonyAdView) {
                partnerAdapterAdListener.onAdapterClickedAd(ad, null)
            }

            override fun onClosed(ad: AdColonyAdView) {}

            override fun onLeftApplication(ad: AdColonyAdView) {}

            override fun onOpened(ad: AdColonyAdView) {}

            override fun onRequestFilled(ad: AdColonyAdView) {
                // Destroy the previously loaded banner before keeping the new one.
                adViewRef?.let {
                    it.get()?.destroy()
                    it.clear()
                }

                // The new banner is stored before the load is reported, so a later invalidate of
                // this view can match it.
                adViewRef = WeakReference(ad)
                partnerAdapterAdListener.onAdapterLoadedAd(ad, null)
            }

            override fun onRequestNotFilled(zone: AdColonyZone) {
                partnerAdapterAdListener.onAdapterLoadedAd(
                    null,
                    HeliumAdError("AdColony failed to load ad", 7)
                )
            }
        }

        // Mediation requests go out by placement name alone; other bids also carry markup, which
        // is passed to AdColony as the adm option.
        if (bid.isMediation) {
            // 2 is the banner ad type.
            if (adType == 2) {
                // Null or unrecognised sizes become a standard banner, as getAdSize shows.
                val size = getAdSize(bid.size)

                AdColony.requestAdView(
                    bid.partnerPlacementName,
                    adColonyAdViewListener,
                    size
                )
            } else {
                AdColony.requestInterstitial(
                    bid.partnerPlacementName,
                    adColonyInterstitialAdListener
                )
            }
        } else {
            // Load the bid ad.
            try {
                // Stays empty when the bid has no JSON response or no adm field, and the request
                // is still sent with that empty adm option.
                var adm = ""
                bid.getJSONResponse()?.let {
                    if (it.has("adm")) {
                        adm = it.getString("adm")
                    }
                }

                val adOptions = AdColonyAdOptions().setOption("adm", adm)

                if (adType == 2) {
                    val size = getAdSize(bid.size)

                    AdColony.requestAdView(
                        bid.partnerPlacementName,
                        adColonyAdViewListener,
                        size,
                        adOptions
                    )
                } else {
                    AdColony.requestInterstitial(
                        bid.partnerPlacementName,
                        adColonyInterstitialAdListener,
                        adOptions
                    )
                }
            } catch (e: JSONException) {
                // Unlike the other failure paths, this one reports the bid's identifier in place
                // of a null ad.
                partnerAdapterAdListener.onAdapterLoadedAd(
                    bid.adIdentifier,
                    HeliumAdError("onPartnerLoadedAdError", 4)
                )
            }
        }
    }

    /**
     * Attempt to initialize the partner SDK.
     * @param context - The current [Context]
     * @param credentials - The set of keys needed for initializing this partner.
     * @param partnerAdapterInitListener - Listener notified of the initialization result.
     */
    override fun setUp(
        context: Context,
        credentials: HashMap<*, *>,
        partnerAdapterInitListener: BasePartnerProxy.PartnerAdapterInitListener
    ) {
        // Without adc_app_id, the elvis branch at the end reports a missing app ID instead of
        // configuring anything.
        credentials["adc_app_id"]?.let { appId ->
            val adcAppId = appId as String

            try {
                // adc_zone_ids must hold a JSON array as text, for example ["z1","z2"] yields
                // zoneIds z1 and z2; malformed text ends in the JSONException branch.
                val zoneIdsArray = JSONArray(credentials["adc_zone_ids"] as String?)
                val zoneIds = Array(zoneIdsArray.length()) {
                    zoneIdsArray[it].toString()
                }

                // configure takes an Application, hence the cast of the application context; only
                // a true result leads to the mediation options and a successful init callback.
                if (AdColony.configure(
                        context.applicationContext as Application,
                        adcAppId,
                        *zoneIds
                    )
                ) {
                    // Tags requests with the Helium mediation network name and adapter version.
                    AdColony.setAppOptions(
                        AdColonyAppOptions()
                            .setMediationNetwork(
                                "Helium",
                                "2.9.0.0"
                            )
                    )
                    partnerAdapterInitListener.onAdapterInit(null)
                } else {
                    partnerAdapterInitListener.onAdapterInit(Error("AdColony setUp failed."))
                }
            } catch (exception: JSONException) {
                partnerAdapterInitListener.onAdapterInit(Error("AdColony setUp failed: Failed to set Zones."))
            }
        } ?: partnerAdapterInitListener.onAdapterInit(Error("AdColony setUp failed. Missing appID"))
    }

    /**
     * Show the loaded ad.
     */
    override fun show(
        context: Context,
        adUnitID: String,
        adType: Int,
        ad: Any,
        partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener
    ) {
        // A banner is already in its view, so showing only makes it visible and reports show and
        // impression together; full-screen ads report those from
        // AdColonyInterstitialAdListener.onOpened once AdColony opens them.
        if (adType == 2) {
            (ad as AdColonyAdView).visibility = View.VISIBLE
            partnerAdapterAdListener.onAdapterShowedAd(ad, null)
            partnerAdapterAdListener.onAdapterRecordedImpression(ad, null)
        } else {
            (ad as AdColonyInterstitial).show()
        }
    }

    /**
     * Notify the partner of the CCPA opt-in/out of personalized ads.
     */
    override fun setCCPA(hasGivenCcpaConsent: Boolean) {
        // Starting from the current options keeps earlier GDPR and COPPA settings in place.
        val adcAppOptions = AdColony.getAppOptions() ?: AdColonyAppOptions()
        // CCPA is marked as required on every call; only the consent string depends on the flag,
        // "1" for consent and "0" otherwise.
        adcAppOptions.setPrivacyFrameworkRequired(AdColonyAppOptions.CCPA, true)
        LogController.d("[Privacy] [AdColonyAdapter] AdColonyAppOptions#setPrivacyFrameworkRequired(CCPA, true)")

        if (hasGivenCcpaConsent) {
            adcAppOptions.setPrivacyConsentString(AdColonyAppOptions.CCPA, "1")
            LogController.d("[Privacy] [AdColonyAdapter] AdColonyAppOptions#setPrivacyConsentString(CCPA, \"1\")")
        } else {
            adcAppOptions.setPrivacyConsentString(AdColonyAppOptions.CCPA, "0")
            LogController.d("[Privacy] [AdColonyAdapter] AdColonyAppOptions#setPrivacyConsentString(CCPA, \"0\")")
        }
        AdColony.setAppOptions(adcAppOptions)
        LogController.d("[Privacy] [AdColonyAdapter] AdColony#setAppOptions()")
    }

    /**
     * Notify the partner of the GDPR applicability.
     */
    override fun setGDPR(gdprApplies: Boolean) {
        val adcAppOptions = AdColony.getAppOptions() ?: AdColonyAppOptions()
        // Unlike CCPA, GDPR applicability follows the flag, while the GDPR consent string is set
        // separately by setUserConsent.
        adcAppOptions.setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, gdprApplies)
        LogController.d("[Privacy] [AdColonyAdapter] AdColonyAppOptions#setPrivacyFrameworkRequired(GDPR, $gdprApplies)")
        AdColony.setAppOptions(adcAppOptions)
        LogController.d("[Privacy] [AdColonyAdapter] AdColony#setAppOptions()")
    }

    /**
     * Notify the partner of the user's GDPR consent.
     */
    override fun setUserConsent(userConsent: Boolean) {
        val adcAppOptions = AdColony.getAppOptions() ?: AdColonyAppOptions()

        // Consent maps to "1" and refusal to "0", the same encoding setCCPA uses.
        if (userConsent) {
            adcAppOptions.setPrivacyConsentString(AdColonyAppOptions.GDPR, "1")
            LogController.d("[Privacy] [AdColonyAdapter] AdColonyAppOptions#setPrivacyConsentString(GDPR, \"1\")")
        } else {
            adcAppOptions.setPrivacyConsentString(AdColonyAppOptions.GDPR, "0")
            LogController.d("[Privacy] [AdColonyAdapter] AdColonyAppOptions#setPrivacyConsentString(GDPR, \"0\")")
        }
        AdColony.setAppOptions(adcAppOptions)
        LogController.d("[Privacy] [AdColonyAdapter] AdColony#setAppOptions()")
    }

    /**
     * Notify the partner of the COPPA subjectivity.
     */
    override fun setCOPPA(isSubject: Boolean) {
        val adcAppOptions = AdColony.getAppOptions() ?: AdColonyAppOptions()
        // COPPA applicability follows isSubject directly, and no consent string is set for it.
        adcAppOptions.setPrivacyFrameworkRequired(AdColonyAppOptions.COPPA, isSubject)
        LogController.d(
            "[Privacy] [AdColonyAdapter] AdColonyAppOptions#setPrivacyFrameworkRequired(COPPA, " +
                "$isSubject)"
        )
        AdColony.setAppOptions(adcAppOptions)
        LogController.d("[Privacy] [AdColonyAdapter] AdColony#setAppOptions()")
    }

    companion object {
        /**
         * Maps a Helium banner size to the matching AdColony banner size.
         */
        private fun getAdSize(size: HeliumBannerAd.Size?): AdColonyAdSize {
            // STANDARD, MEDIUM and LEADERBOARD map one to one; null or any other size falls back
            // to the standard banner.
            return when(size) {
                HeliumBannerAd.Size.STANDARD -> {
                    AdColonyAdSize.BANNER
                }
                HeliumBannerAd.Size.MEDIUM -> {
                    AdColonyAdSize.MEDIUM_RECTANGLE
                }
                HeliumBannerAd.Size.LEADERBOARD -> {
                    AdColonyAdSize.LEADERBOARD
                }
                else -> {
                    AdColonyAdSize.BANNER
                }
            }
        }
    }
}
