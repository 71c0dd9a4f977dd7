/*
 * Drives the AppLovin adapter through HeliumSdk, then loads and shows directly on the adapter. The
 * direct calls use Heard, a listener that logs the adapter's own callbacks and keeps the last
 * loaded ad. start configures the SDK with an sdk_key credential and three placements, then idles
 * the main looper so queued set-up work runs before a test goes on.
 */
package com.chartboost.heliumsdk.applovinadapter

import android.os.Looper
import auction.AuctionServer
import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import com.chartboost.heliumsdk.*
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.domain.AdIdentifier
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The AppLovin adapter's jobs through HeliumSdk on the AppLovin and auction stand-ins, then its rules. */
@RunWith(RobolectricTestRunner::class)
class AppLovinAdapterTest {
    /**
     * bid_i has no line items, so it fills only from this held bid.
     */
    private val auction = AuctionServer().hold("bid_i", AuctionServer.HeldBid("applovin", "zone_bid", 1.5, JSONObject()))
    private val url = auction.start()
    private val recorder = Recorder()
    private val adapter get() = HeliumSdk.partnerRegistry!!.partnerProxies.getValue("applovin").adapter

    private fun start(sdkKey: String = "key-1", auctionUrl: String = url) {
        startSdk(auctionUrl, JSONObject().put("applovin", JSONObject().put("sdk_key", sdkKey)), placement("bid_i", "interstitial"),
            placement("rewarded", "rewarded", "applovin" to "zone_r"), placement("banner", "banner", "applovin" to "zone_b"))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() = auction.stop()

    @Test
    fun initSetsMediationProviderAndPluginVersionAndWithoutAnInstanceLoadsFail() {
        start("init-key")
        // Fetches the AppLovin SDK by the same key to read what set-up stored on it.
        val sdk = AppLovinSdk.getInstance("init-key", AppLovinSdkSettings(app), app)
        assertEquals(listOf("Helium", "2.9.0.0"), listOf(sdk.mediationProvider, sdk.pluginVersion))
        // An empty key fails SDK creation. The adapter is left without an instance, and later
        // loads fail with a null SDK error.
        start("")
        assertEquals(listOf("applovin failed to initialize: Failed to create AppLovin SDK"), errorLog())
        HeliumSdk.load(app, AdIdentifier(0, "bid_i"), recorder)
        assertEquals(listOf("loaded bid_i error 7: Failed to load AppLovin ad, AppLovin SDK is null"), recorder.await(1))
    }

    @Test
    fun interstitialAndRewardedLoadAndShow() {
        start()
        HeliumSdk.load(app, AdIdentifier(0, "bid_i"), recorder)
        recorder.await(1)
        HeliumSdk.show(app, AdIdentifier(0, "bid_i"))
        HeliumSdk.load(app, AdIdentifier(1, "rewarded"), recorder)
        recorder.await(5)
        HeliumSdk.show(app, AdIdentifier(1, "rewarded"))
        assertEquals(listOf("loaded bid_i", "shown bid_i", "impression bid_i", "closed bid_i", "loaded rewarded",
            "shown rewarded", "impression rewarded", "rewarded 5 coins rewarded", "closed rewarded"), recorder.await(9))
    }

    @Test
    fun bannerRendersShowsAndClicks() {
        start()
        val banner = HeliumBannerAd(app, "banner", HeliumBannerAd.Size.LEADERBOARD, recorder)
        HeliumSdk.load(banner)
        recorder.await(1)
        HeliumSdk.show(banner)
        // The click on the rendered view reaches the app as clicked.
        banner.getChildAt(0).performClick()
        assertEquals(listOf("loaded banner", "shown banner", "impression banner", "clicked banner"), recorder.await(4))
    }

    @Test
    fun privacyCallsKeepTheirFlagsInTheSdkContext() {
        start()
        HeliumSdk.setSubjectToGDPR(true)
        HeliumSdk.setUserHasGivenConsent(true)
        HeliumSdk.setCCPAConsent(true)
        HeliumSdk.setSubjectToCoppa(false)
        // Only three flags are kept in the applovin_privacy preferences. Consent true is stored as
        // has_user_consent true, CCPA consent true as do_not_sell false, and COPPA false as
        // is_age_restricted_user false; the GDPR flag itself is not stored there.
        assertEquals(mapOf("has_user_consent" to true, "do_not_sell" to false, "is_age_restricted_user" to false),
            app.getSharedPreferences("applovin_privacy", 0).all)
    }

    @Test
    fun versionGoesInTheBidRequest() {
        RecordingAuction().use { recording ->
            start(auctionUrl = recording.url)
            HeliumSdk.load(app, AdIdentifier(1, "rewarded"), recorder)
            recorder.await(1)
            val partners = recording.requests[0].getJSONArray("partners").toString()
            assertTrue(partners, partners.contains("{\"partner_id\":\"applovin\",\"version\":\"${AppLovinSdk.VERSION}\""))
        }
    }

    /**
     * Collects the adapter's callbacks as text, with any error message after a colon, and keeps
     * the last loaded ad for later shows.
     */
    private class Heard : BasePartnerProxy.PartnerAdapterAdListener {
        val events = mutableListOf<String>()
        var ad: Any? = null
        private fun add(event: String, error: HeliumAdError?) { events += event + (error?.let { ": ${it.message}" } ?: "") }
        override fun onAdapterLoadedAd(ad: Any?, error: HeliumAdError?) { this.ad = ad; add("loaded", error) }
        override fun onAdapterShowedAd(ad: Any?, error: HeliumAdError?) = add("shown", error)
        override fun onAdapterClickedAd(ad: Any?, error: HeliumAdError?) = add("clicked", error)
        override fun onAdapterClosedAd(ad: Any?, error: HeliumAdError?) = add("closed", error)
        override fun onAdapterRecordedImpression(ad: Any?, error: HeliumAdError?) = add("impression", error)
        override fun onAdapterRewardedAd(ad: Any?, reward: String?, error: HeliumAdError?) = add("rewarded $reward", error)
    }

    /**
     * Calls the adapter's load directly with zone as the partner placement, then waits for at
     * least one new callback. Passing heard lets several loads share one log.
     */
    private fun load(type: Int, zone: String, heard: Heard = Heard()) = heard.also {
        val before = it.events.size
        adapter.load(app, type, Bid(AdIdentifier(type, "p"), null, "applovin", zone, true, null, null), it)
        idleUntil { it.events.size > before }
    }

    @Test
    fun failedLoadsCarryTheCodeAndShowRejectsOtherObjectsAndUnverifiedRewards() {
        start()
        val heard = Heard()
        (0..2).forEach { load(it, "", heard) }
        // A non-ad object is rejected on show.
        adapter.show(app, "", 0, "not an ad", heard)
        // An interstitial from zone_i shown as type 1 shows and records an impression, but its
        // reward comes back empty with a rejection; then it closes.
        adapter.show(app, "", 1, load(0, "zone_i").ad!!, heard)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Interstitial", "Rewarded", "Banner").map { "loaded: Failed to load AppLovin $it with error code 204" } +
            listOf("shown: Applovin failed to show ad", "shown", "impression", "rewarded : AppLovin rejected reward", "closed"), heard.events)
    }

    @Test
    fun invalidateOfABannerStopsItsClicks() {
        start()
        val heard = load(2, "zone_b")
        val view = heard.ad as AppLovinAdView
        view.performClick()
        // A non-banner is ignored, while invalidating the banner view stops its later clicks.
        adapter.invalidate(app, "not a banner")
        adapter.invalidate(app, view)
        view.performClick()
        // Only the click made before invalidation is heard.
        assertEquals(listOf("loaded", "clicked"), heard.events)
    }
}
