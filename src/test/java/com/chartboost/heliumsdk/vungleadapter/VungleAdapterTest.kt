/*
 * Checks the Vungle adapter through HeliumSdk against a local AuctionServer, then calls the
 * adapter, its play callback and its banner load callback directly. The server starts when the
 * instance is built and stops after each test, but there is no setUp, so each test calls start
 * itself. bidToken restarts the SDK on a RecordingAuction so the Vungle entry of the first bid
 * request can be read. Events from HeliumSdk reach the shared recorder, and direct adapter calls
 * report to a Heard listener.
 */
package com.chartboost.heliumsdk.vungleadapter

import android.view.View
import auction.AuctionServer
import com.chartboost.heliumsdk.*
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.domain.AdIdentifier
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.proxies.BasePartnerProxy.PartnerAdapterAdListener
import com.chartboost.heliumsdk.vungleadapter.impl.VungleBannerLoadCallback
import com.vungle.warren.Vungle
import com.vungle.warren.VungleBanner
import com.vungle.warren.error.VungleException
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Vungle adapter's jobs through HeliumSdk, then its rules. */
@RunWith(RobolectricTestRunner::class)
class VungleAdapterTest {
    /**
     * The auction holds this markup, and the bids made by hand carry it too. So canPlayAd and
     * bidResponses all compare the same string.
     */
    private val adm = """{"event_id":"e1"}"""
    /**
     * "bid_r" is the only placement the auction can win programmatically, as rewarded_v.
     */
    private val auction = AuctionServer().hold("bid_r", AuctionServer.HeldBid("vungle", "rewarded_v", 3.0, JSONObject().put("adm", adm)))
    private val creds = JSONObject().put("vungle", JSONObject().put("vungle_app_id", "app1"))
    private val placements = arrayOf(placement("inter", "interstitial", "vungle" to "inter_v"), placement("bid_r", "rewarded"),
        placement("banner", "banner", "vungle" to "banner_v"))
    private val recorder = Recorder()
    /**
     * JUnit builds one instance per test, so each test gets its own server, which tearDown stops.
     */
    private val url = auction.start()

    /**
     * keys defaults to app id app1. Tests pass other credentials to reach the init failures.
     */
    private fun start(auctionUrl: String = url, keys: JSONObject = creds) = startSdk(auctionUrl, keys, *placements)

    /**
     * privacy runs after start and before the load, so its settings must reach the SDK before the
     * token is collected for the first auction request.
     */
    private fun bidToken(privacy: () -> Unit = {}) = RecordingAuction().use { rec ->
        start(rec.url)
        privacy()
        HeliumSdk.load(app, AdIdentifier(0, "inter"), recorder)
        recorder.await(1)
        val partners = rec.requests[0].getJSONArray("partners")
        // first throws NoSuchElementException if no vungle entry was sent.
        val vungle = (0 until partners.length()).map(partners::getJSONObject).first { it["partner_id"] == "vungle" }
        assertEquals("6.10.5", vungle["version"])
        vungle.getJSONObject("bidder_mutables").getString("bid_token")
    }

    @After
    fun tearDown() = auction.stop()

    @Test
    fun initAddsWrapperInfoAndBidsWithItsToken() {
        // The token starts with the app id, the app's package and the wrapper name, which shows
        // init passed them to the SDK.
        assertTrue(bidToken().startsWith("app1:${app.packageName}:vunglehbs/2.9.0.0:"))
    }

    @Test
    fun privacyCallsReachTheSdk() {
        assertTrue(bidToken {
            HeliumSdk.setSubjectToGDPR(true)
            HeliumSdk.setUserHasGivenConsent(false)
            HeliumSdk.setCCPAConsent(true)
        }.endsWith("consent=OPTED_OUT/:ccpa=OPTED_IN"))
    }

    @Test
    fun fullScreenAdsLoadMediatedOrFromTheBidMarkup() {
        start()
        HeliumSdk.load(app, AdIdentifier(1, "bid_r"), recorder)
        // The bid load is awaited before the mediated load starts, so the two events can be
        // compared as an ordered list.
        recorder.await(1)
        HeliumSdk.load(app, AdIdentifier(0, "inter"), recorder)
        assertEquals(listOf("loaded bid_r", "loaded inter"), recorder.await(2))
        assertTrue(Vungle.canPlayAd("rewarded_v", adm))
        // The later mediation load leaves the bid's markup to its show.
        HeliumSdk.show(app, AdIdentifier(1, "bid_r"))
        assertEquals("shown bid_r", recorder.await(3)[2])
    }

    @Test
    fun showPlaysTheAdAndReportsItsLife() {
        start()
        val id = AdIdentifier(1, "bid_r")
        HeliumSdk.load(app, id, recorder)
        recorder.await(1)
        HeliumSdk.show(app, id)
        // After the load, the show reports its life in order, with the reward coming before the
        // close.
        assertEquals(listOf("loaded bid_r", "shown bid_r", "impression bid_r", "rewarded  bid_r", "closed bid_r"), recorder.await(5))
    }

    @Test
    fun bannerShowsVisibleAndReportsStartImpressionClick() {
        start()
        val banner = HeliumBannerAd(app, "banner", HeliumBannerAd.Size.MEDIUM, recorder)
        HeliumSdk.load(banner)
        recorder.await(1)
        HeliumSdk.show(banner)
        recorder.await(3)
        // This is the view the adapter placed in the banner. It loads as GONE (see the rules
        // test), so this checks that show makes it visible.
        val view = banner.getChildAt(0) as VungleBanner
        assertEquals(View.VISIBLE, view.visibility)
        view.performClick()
        assertEquals(listOf("loaded banner", "shown banner", "impression banner", "clicked banner"), recorder.events)
    }

    @Test
    fun initFailsWithoutAnAppId() {
        // An empty app id reaches the SDK and fails there after idling. A missing key fails at
        // once with the adapter's own message, so no wait is needed.
        start(keys = JSONObject().put("vungle", JSONObject().put("vungle_app_id", "")))
        idleUntil { errorLog().isNotEmpty() }
        assertTrue(errorLog().single().endsWith("VungleException: No app id"))
        start(keys = JSONObject().put("vungle", JSONObject()))
        assertEquals(listOf("vungle failed to initialize: Missing Vungle App ID"), errorLog())
    }

    /**
     * Keeps only load and show results. A null error prints as "null" in the template, so a
     * successful load is recorded as "loaded null".
     */
    private class Heard : PartnerAdapterAdListener {
        val events = mutableListOf<String>()
        var ad: Any? = null
        override fun onAdapterLoadedAd(ad: Any?, error: HeliumAdError?) { this.ad = ad; events += "loaded ${error?.message}" }
        override fun onAdapterShowedAd(ad: Any?, error: HeliumAdError?) { events += "shown ${error?.message}" }
        override fun onAdapterClickedAd(ad: Any?, error: HeliumAdError?) {}
        override fun onAdapterClosedAd(ad: Any?, error: HeliumAdError?) {}
        override fun onAdapterRecordedImpression(ad: Any?, error: HeliumAdError?) {}
        override fun onAdapterRewardedAd(ad: Any?, reward: String?, error: HeliumAdError?) {}
    }

    @Test
    fun loadShowPrivacyAndBannerRules() {
        start()
        val adapter = VungleAdapter()
        val heard = Heard()
        // Only the partner placement varies between the bids made by hand.
        fun bid(placement: String) = Bid(AdIdentifier(0, "p"), null, "vungle", placement, false, JSONObject().put("adm", adm), null)
        adapter.bidResponses!!["a"] = adm
        // Each VunglePlayCallback removes its key from bidResponses whether the ad ends or fails,
        // so after one end and one error the map is empty.
        VungleAdapter.VunglePlayCallback(heard, adapter, "a").onAdEnd("a")
        adapter.bidResponses!!["b"] = adm
        VungleAdapter.VunglePlayCallback(heard, adapter, "b").onError("b", VungleException(3, "x"))
        assertTrue(adapter.bidResponses!!.isEmpty())

        // The empty placement gets No fill. Its failure lands after the show's failure even though
        // the load was called first.
        adapter.load(app, 0, bid(""), heard)
        adapter.show(app, "none", 0, "none", heard)
        idleUntil { heard.events.size == 3 }
        assertEquals(listOf("shown Vungle Show error b x", "shown Vungle Show error",
            "loaded Vungle failed to load Ad: code (2) message: No fill"), heard.events)

        adapter.load(app, 2, bid("banner_v"), heard)
        idleUntil { heard.ad is VungleBanner }
        val banner = heard.ad as VungleBanner
        // Loaded banners start GONE. In the banner test, the show through HeliumSdk made the view
        // visible.
        assertEquals(View.GONE, banner.visibility)
        assertTrue(adapter.readyToShow(2, banner))
        adapter.invalidate(app, banner)
        assertEquals(null, adapter.bannerRef)
        // A load callback for a placement with no banner reports a failed load rather than an ad.
        VungleBannerLoadCallback(adapter, bid("none"), heard).onAdLoad("none")
        assertEquals("loaded Vungle failed to load Banner Ad: no banner", heard.events.last())

        val mutables = adapter.getBidderMutables()
        // With GDPR not yet set, consent leaves the bid token unchanged. After setGDPR(true), the
        // same call shows up as OPTED_IN.
        adapter.setUserConsent(true)
        assertEquals(mutables, adapter.getBidderMutables())
        adapter.setGDPR(true)
        adapter.setUserConsent(true)
        assertTrue(adapter.getBidderMutables()["bid_token"]!!.contains("consent=OPTED_IN"))
    }
}
