package com.chartboost.heliumsdk.yahooadapter

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.proxies.BasePartnerProxy.PartnerAdapterAdListener
import com.chartboost.heliumsdk.proxies.BasePartnerProxy.PartnerAdapterInitListener
import com.chartboost.heliumsdk.utils.HeliumAdapter
import com.chartboost.heliumsdk.utils.LogController
import com.chartboost.heliumsdk.yahooadapter.impl.InlineAdEventForwarder
import com.chartboost.heliumsdk.yahooadapter.impl.InlineAdLoadListener
import com.chartboost.heliumsdk.yahooadapter.impl.InterstitialAdEventForwarder
import com.chartboost.heliumsdk.yahooadapter.impl.InterstitialAdLoadListener
import com.verizon.ads.ActivityStateManager
import com.verizon.ads.DataPrivacy
import com.verizon.ads.VASAds
import com.verizon.ads.inlineplacement.AdSize
import com.verizon.ads.inlineplacement.InlineAdFactory
import com.verizon.ads.inlineplacement.InlineAdView
import com.verizon.ads.interstitialplacement.InterstitialAd
import com.verizon.ads.interstitialplacement.InterstitialAdFactory
import java.lang.ref.WeakReference

/**
 * The Helium Yahoo Adapter.
 */
class YahooAdapter : HeliumAdapter
{
    private var gdprEnabled = false

    // Cleared synchronously in show() for adFormat 1, before the show itself is posted to the main
    // thread.
    var rewardGranted = false

    // Keep a reference to inline ad
    var inlineAdViewRef: WeakReference<InlineAdView>? = null
    // Handler on the main looper, so posted blocks run on the UI thread whatever thread calls
    // setUp, load or show.
    internal val mainHandler = Handler(Looper.getMainLooper())

    private val adapterVersion = "2.9.0"

    // A new empty map is built on every access, so entries a caller adds are not kept.
    override fun getBidderMutables(): HashMap<String, String>
    {
        return hashMapOf()
    }

    override fun getBidderConstants(): HashMap<String, String>
    {
        return hashMapOf()
    }

    /**
     * Get the Yahoo Adapter version.
     *
     * @return The version of the Yahoo Adapter.
     */
    override fun getVersion(): String
    {
        return adapterVersion
    }

    /**
     * Initialize the Yahoo SDK so that it is ready to request ads.
     *
     * @param context The current [Context].
     * @param credentials Any necessary credentials for a given source SDK to initialize.
     * @param partnerAdapterInitListener A [PartnerAdapterInitListener] to notify Helium of the result of the ad SDK initialization request.
     */
    override fun setUp(context: Context, credentials: HashMap<*, *>, partnerAdapterInitListener: PartnerAdapterInitListener)
    {
        // A missing "site_id" gives null and reports the missing-site-id error. A non-String value
        // makes this cast throw instead.
        val siteId = credentials["site_id"] as String?

        if (siteId != null)
        {
            // When VASAds is already initialized, success is reported synchronously. Otherwise it
            // is reported later, from the main thread.
            if (VASAds.isInitialized())
            {
                // Update VASAds DataPrivacy if already initialized
                var dataPrivacy = if (VASAds.isInitialized()) VASAds.getDataPrivacy() else null
                // Rebuilds the current DataPrivacy through its Builder and sets the result back,
                // without changing any field here.
                val dataPrivacyBuilder = DataPrivacy.Builder(dataPrivacy)
                dataPrivacy = dataPrivacyBuilder.build()
                VASAds.setDataPrivacy(dataPrivacy)

                partnerAdapterInitListener.onAdapterInit(null)
            }
            else
            {
                mainHandler.post {
                    // The application context is cast to Application because VASAds.initialize
                    // takes an Application.
                    val app = context.applicationContext as Application
                    val init = VASAds.initialize(app, siteId)
                    if (init)
                    {
                        // Update VASAds DataPrivacy if already initialized
                        var dataPrivacy = if (VASAds.isInitialized()) VASAds.getDataPrivacy() else null
                        val dataPrivacyBuilder = DataPrivacy.Builder(dataPrivacy)
                        dataPrivacy = dataPrivacyBuilder.build()
                        VASAds.setDataPrivacy(dataPrivacy)
                        partnerAdapterInitListener.onAdapterInit(null)
                    }
                    else
                    {
                        val exception = Error("[YahooAdapter] not initialised.")
                        // A false result from VASAds.initialize is reported as an Error, not
                        // thrown.
                        partnerAdapterInitListener.onAdapterInit(exception)
                    }
                }
            }
        }
        else
        {
            partnerAdapterInitListener.onAdapterInit(Error("[YahooAdapter] Missing site id"))
        }
    }

    /**
     * Record whether GDPR applies.
     *
     * @param gdpr True if GDPR applies, false otherwise.
     */
    override fun setGDPR(gdpr: Boolean){
        gdprEnabled = gdpr
        LogController.d("[Privacy] [YahooAdapter] isGDPR set $gdpr")
    }

    /**
     * Log the GDPR consent status when GDPR applies.
     *
     * @param consent True if the user has given consent, false otherwise.
     */
    override fun setUserConsent(consent: Boolean)
    {
        // Consent is only logged, and only if setGDPR(true) was called earlier. Nothing is passed
        // to VASAds.
        if (gdprEnabled) {
            LogController.d("[Privacy] [YahooAdapter] Yahoo#updateConsentStatus($consent)")
        }
    }

    /**
     * Notify the Yahoo SDK of the US Privacy status.
     *
     * @param hasGivenConsent True if the user has given CCPA consent, false otherwise.
     */
    override fun setCCPA(hasGivenConsent: Boolean)
    {
        // Starts from the current DataPrivacy so that only the CCPA field changes. true maps to
        // "1YN-" and false to "1YY-".
        val dataPrivacyBuilder = DataPrivacy.Builder(VASAds.getDataPrivacy())
        if (hasGivenConsent)
        {
            dataPrivacyBuilder.setCcpaPrivacy("1YN-")
        }
        else
        {
            dataPrivacyBuilder.setCcpaPrivacy("1YY-")
        }
        // Update VASAds DataPrivacy
        VASAds.setDataPrivacy(dataPrivacyBuilder.build())
        LogController.d("[Privacy] [YahooAdapter] Yahoo#updateCCPAStatus($hasGivenConsent)")
    }

    /**
     * Notify the Yahoo SDK of the COPPA subjectivity.
     *
     * @param isSubject True if the user is subject to COPPA, false otherwise.
     */
    override fun setCOPPA(isSubject: Boolean)
    {
        // Update VASAds DataPrivacy
        val dataPrivacyBuilder = DataPrivacy.Builder(VASAds.getDataPrivacy())
        // As with CCPA, the existing DataPrivacy is copied so that earlier privacy settings are
        // kept.
        dataPrivacyBuilder.setCoppaApplies(isSubject)
        VASAds.setDataPrivacy(dataPrivacyBuilder.build())

        LogController.d("[Privacy] [YahooAdapter] Yahoo#updateCOPPAStatus($isSubject)")
    }

    /**
     * Attempt to load a Yahoo ad.
     *
     * @param context The current [Context].
     * @param adFormat The format of the ad to load.
     * @param bid The [Bid] containing data used to load an ad.
     * @param partnerAdapterAdListener A [PartnerAdapterAdListener] to notify Helium of ad events.
     */
    override fun load(context: Context, adFormat: Int, bid : Bid, partnerAdapterAdListener: PartnerAdapterAdListener)
    {
        val activityStateManager = VASAds.getActivityStateManager()
        // The activity is marked RESUMED before loading, but only when the context is an Activity.
        if (activityStateManager != null && context is Activity)
        {
            activityStateManager.setState(context, ActivityStateManager.ActivityState.RESUMED)
        }

        // Loading runs on the main thread, so load() returns before any factory is created. An
        // adFormat other than 0, 1 or 2 does nothing and notifies no listener.
        mainHandler.post {
            when (adFormat) {
                2 -> {
                    // Create overlay view.
                    val sizes: MutableList<AdSize?> = ArrayList()
                    // Maps the bid size to a fixed ad size. For example, MEDIUM gives 300x250, and
                    // any unmatched size falls back to 320x50.
                    val adSize = when(bid.size){
                        HeliumBannerAd.Size.STANDARD -> AdSize(320, 50)
                        HeliumBannerAd.Size.MEDIUM -> AdSize(300, 250)
                        HeliumBannerAd.Size.LEADERBOARD -> AdSize(728, 90)
                        else -> AdSize(320, 50)
                    }
                    sizes.add(adSize)
                    val inlineAdFactory =
                        InlineAdFactory(context,
                            bid.partnerPlacementName,
                            sizes,
                            InlineAdLoadListener(this,partnerAdapterAdListener)
                        )

                    // The load listener gets this adapter, while the event forwarder only gets the
                    // Helium listener.
                    inlineAdFactory.load(InlineAdEventForwarder(partnerAdapterAdListener))
                }
                // Formats 0 and 1 take the same path. adFormat is passed on to the forwarder so it
                // can tell them apart.
                0 -> {
                    val interstitialAdFactory =
                        InterstitialAdFactory(context,
                            bid.partnerPlacementName,
                            InterstitialAdLoadListener(partnerAdapterAdListener)
                        )

                    interstitialAdFactory.load(InterstitialAdEventForwarder(partnerAdapterAdListener, this, adFormat))

                }
                1 -> {
                    val interstitialAdFactory =
                        InterstitialAdFactory(context,
                            bid.partnerPlacementName,
                            InterstitialAdLoadListener(partnerAdapterAdListener)
                        )

                    interstitialAdFactory.load(InterstitialAdEventForwarder(partnerAdapterAdListener, this, adFormat))
                }
            }
        }
    }

    /**
     * Attempt to show the currently loaded Yahoo ad.
     *
     * @param context The current [Context].
     * @param adUnitID The ad unit ID of the ad to be shown.
     * @param adFormat The format of the ad to be shown.
     * @param ad The ad to be shown.
     * @param partnerAdapterAdListener A [PartnerAdapterAdListener] to notify Helium of ad events.
     */
    override fun show(context: Context, adUnitID: String, adFormat: Int, ad: Any, partnerAdapterAdListener: PartnerAdapterAdListener)
    {
        if (adFormat == 1) {
            rewardGranted = false
        }
        mainHandler.post {

            // An ad that is neither InterstitialAd nor InlineAdView is silently ignored.
            if (ad is InterstitialAd) {
                ad.show(context)
            }
            else if (ad is InlineAdView) {
                // An inline view is shown only by making it visible, and "showed" is reported
                // right away. For an interstitial, show(context) is called and nothing is reported
                // here.
                ad.visibility = View.VISIBLE
                partnerAdapterAdListener.onAdapterShowedAd(ad, null)
            }
        }
    }

    /**
     * Clean up and release resources from the given Yahoo ad.
     *
     * @param context The current [Context].
     * @param ad The ad to be cleaned up.
     */
    override fun invalidate(context: Context?, ad: Any)
    {

        if (ad is InterstitialAd) {
            ad.destroy()
        }
        else if (ad is InlineAdView) {
            // The reference is cleared only when it points to this same view, so invalidating an
            // older view keeps the reference to a newer one.
            if (ad === inlineAdViewRef?.get()) {
                inlineAdViewRef?.clear()
                inlineAdViewRef = null
            }
            ad.destroy()
        }
    }

    /**
     * Called any time before show; Yahoo ads are always reported as ready.
     *
     * @param adFormat The format of the ad that will be checked.
     * @param ad The ad that will be checked.
     */
    override fun readyToShow(adFormat: Int, ad: Any): Boolean {
        // Always true, for every format and every ad object.
        return true
    }
}
