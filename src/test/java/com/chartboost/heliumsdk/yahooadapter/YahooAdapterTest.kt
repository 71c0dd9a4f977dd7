/*
 * Checks the Yahoo adapter through HeliumSdk, then its load, reward and invalidate rules by direct
 * calls. Tests run in name order. initFailsWithoutASiteId sorts first, so it fails before anything
 * initializes. initRunsOnTheMainLooper comes second, so it still sees VASAds uninitialized. The
 * auction holds no bids, so every load is won by the best loaded line item. A reflective proxy
 * records raw listener calls for the direct tests.
 */
package com.chartboost.heliumsdk.yahooadapter

import android.view.View
import auction.AuctionServer
import com.chartboost.heliumsdk.*
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.domain.AdIdentifier
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.proxies.BasePartnerProxy.PartnerAdapterAdListener
import com.chartboost.heliumsdk.yahooadapter.impl.InterstitialAdEventForwarder
import com.verizon.ads.VASAds
import com.verizon.ads.inlineplacement.InlineAdView
import com.verizon.ads.interstitialplacement.InterstitialAd
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.lang.reflect.Proxy

/** The Yahoo adapter's jobs through HeliumSdk, then its rules. Init lasts the process: its tests run first. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class YahooAdapterTest {
    private val creds = JSONObject().put("yahoo", JSONObject().put("site_id", "site1"))
    private val recorder = Recorder()
    private val auction = AuctionServer()
    /**
     * JUnit builds one instance per test, so each test gets its own server, which tearDown stops.
     */
    private val url = auction.start()

    private fun start(keys: JSONObject = creds, auctionUrl: String = url) = startSdk(auctionUrl, keys,
        placement("inter", "interstitial", "yahoo" to "inter_y"), placement("rewarded", "rewarded", "yahoo" to "rewarded_y"),
        placement("banner", "banner", "yahoo" to "banner_y"))

    @After
    fun tearDown() = auction.stop()

    /**
     * This matches whole messages under the Helium tag, not substrings.
     */
    private fun logged(message: String) = ShadowLog.getLogsForTag("Helium").any { it.msg == message }

    @Test
    fun initFailsWithoutASiteId() {
        // An empty site id reaches the SDK and fails after idling. A missing key fails at once
        // with the adapter's own message.
        start(JSONObject().put("yahoo", JSONObject().put("site_id", "")))
        idleUntil { errorLog().isNotEmpty() }
        assertEquals(listOf("yahoo failed to initialize: [YahooAdapter] not initialised."), errorLog())
        start(JSONObject().put("yahoo", JSONObject()))
        assertEquals(listOf("yahoo failed to initialize: [YahooAdapter] Missing site id"), errorLog())
    }

    @Test
    fun initRunsOnTheMainLooperThenAtOnceKeepingPrivacy() {
        start()
        // This is set before the SDK initializes. The later data privacy check shows it was kept
        // and applied when init ran on the main looper.
        HeliumSdk.setCCPAConsent(true)
        assertFalse(VASAds.isInitialized())
        idleUntil { logged("yahoo initialized") }
        assertTrue(VASAds.getDataPrivacy().toString().startsWith("ccpa=1YN-,"))
        // The second start is checked without idling.
        start()
        assertTrue(logged("yahoo initialized"))
    }

    @Test
    fun loadsThroughTheInterstitialAndInlineFactories() {
        start()
        HeliumSdk.load(app, AdIdentifier(0, "inter"), recorder)
        HeliumSdk.load(app, AdIdentifier(1, "rewarded"), recorder)
        HeliumSdk.load(HeliumBannerAd(app, "banner", HeliumBannerAd.Size.STANDARD, recorder))
        assertEquals(setOf("loaded inter", "loaded rewarded", "loaded banner"), recorder.await(3).toSet())
        // winners holds the banner under its type-2 identifier, and the pair's second element is
        // the loaded view. It stays INVISIBLE until shown.
        assertEquals(View.INVISIBLE, (HeliumSdk.winners.getValue(AdIdentifier(2, "banner")).second as InlineAdView).visibility)
    }

    @Test
    fun showReportsTheAdsLifeToTheApp() {
        start()
        val banner = HeliumBannerAd(app, "banner", HeliumBannerAd.Size.MEDIUM, recorder)
        HeliumSdk.load(banner)
        HeliumSdk.load(app, AdIdentifier(1, "rewarded"), recorder)
        recorder.await(2)
        HeliumSdk.show(app, AdIdentifier(1, "rewarded"))
        HeliumSdk.show(banner)
        // The 8 events are 2 loads, 4 for the rewarded show (shown, impression, rewarded, closed)
        // and 2 for the banner show. The click adds the ninth.
        recorder.await(8)
        banner.getChildAt(0).performClick()
        assertEquals(View.VISIBLE, banner.getChildAt(0).visibility)
        // Each placement's first event is its load, and dropping it leaves the show sequence.
        fun of(p: String) = recorder.events.filter { it.endsWith(" $p") }.drop(1)
        assertEquals(listOf("shown rewarded", "impression rewarded", "rewarded   rewarded", "closed rewarded"), of("rewarded"))
        assertEquals(listOf("shown banner", "impression banner", "clicked banner"), of("banner"))
    }

    @Test
    fun privacyCallsReachTheDataPrivacy() {
        start()
        HeliumSdk.setSubjectToGDPR(true)
        HeliumSdk.setUserHasGivenConsent(true)
        HeliumSdk.setCCPAConsent(true)
        HeliumSdk.setSubjectToCoppa(true)
        // GDPR subject and consent do not enter this string. Consent goes through
        // updateConsentStatus, which is checked in the log.
        assertEquals("ccpa=1YN-,coppa=true", VASAds.getDataPrivacy().toString())
        assertTrue(logged("[Privacy] [YahooAdapter] Yahoo#updateConsentStatus(true)"))
    }

    @Test
    fun versionAndEmptyBidderSignalsReachTheAuction() = RecordingAuction().use { rec ->
        start(auctionUrl = rec.url)
        HeliumSdk.load(app, AdIdentifier(0, "inter"), recorder)
        recorder.await(1)
        val partners = rec.requests[0].getJSONArray("partners")
        val yahoo = (0 until partners.length()).map(partners::getJSONObject).first { it["partner_id"] == "yahoo" }
        assertEquals("2.9.0", yahoo["version"])
        // Both maps are empty, so concatenating them gives {}{}.
        assertEquals("{}{}", "${yahoo["bidder_constants"]}${yahoo["bidder_mutables"]}")
    }

    /** A partner listener that keeps each call's name and arguments. */
    private fun listener(calls: MutableList<Pair<String, List<Any?>>>) = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(PartnerAdapterAdListener::class.java)
    ) { _, method, args -> calls += method.name to args.toList(); null } as PartnerAdapterAdListener

    @Test
    fun loadRewardAndInvalidateRules() {
        start()
        val adapter = YahooAdapter()
        val calls = mutableListOf<Pair<String, List<Any?>>>()
        // Types 0 and 2 with empty placements should fail with No fill. rewarded_y and banner_y
        // load one InterstitialAd and one InlineAdView.
        for ((type, placement) in listOf(0 to "", 2 to "", 1 to "rewarded_y", 2 to "banner_y")) {
            adapter.load(app, type, Bid(AdIdentifier(type, "p"), null, "yahoo", placement, true, null, null), listener(calls))
        }
        idleUntil { calls.size == 4 }
        // Only the error, the second argument, is read, so successful loads with a null error drop
        // out.
        assertEquals(listOf("No fill", "No fill"), calls.mapNotNull { (it.second[1] as HeliumAdError?)?.message })
        val ads = calls.mapNotNull { it.second[0] }
        val forwarder = InterstitialAdEventForwarder(listener(calls), adapter, 1)
        // onVideoComplete is sent twice to a type-1 forwarder, yet only one reward may be
        // reported.
        repeat(2) { forwarder.onEvent(ads.filterIsInstance<InterstitialAd>().single(), "", "onVideoComplete", null) }
        assertEquals(1, calls.count { it.first == "onAdapterRewardedAd" })

        val view = ads.filterIsInstance<InlineAdView>().single()
        assertTrue(adapter.readyToShow(2, view))
        // invalidate must release the adapter's hold on the banner view.
        adapter.invalidate(app, view)
        assertEquals(null, adapter.inlineAdViewRef)
    }
}
