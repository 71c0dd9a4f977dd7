/*
 * Drives the Amazon APS adapter, which pre-bids its slots when the SDK starts and keeps each
 * successful response in its shared bidResponses map, keyed by placement. Loading an interstitial
 * or banner consumes that stored response and leads to a new pre-bid. Price points go into the bid
 * request, and privacy flags shape both the pre-bids and the failures. The shared maps are cleared
 * before each start because they outlive a test.
 */
package com.chartboost.heliumsdk.apsadapter

import android.app.Activity
import auction.AuctionServer
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.SDKUtilities
import com.chartboost.heliumsdk.*
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.domain.AdIdentifier
import com.chartboost.heliumsdk.domain.PreBidSettings
import com.chartboost.heliumsdk.proxies.BasePartnerProxy.PartnerAdapterAdListener
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

/** The APS adapter's jobs, on its stand-in. */
@RunWith(RobolectricTestRunner::class)
class ApsAdapterTest {
    private val aps = "amazon_aps"
    /**
     * bid and rew have no pre-bid. These held bids let them win the auction, so the adapter's own
     * load failures reach the app.
     */
    private val auction = AuctionServer().apply { listOf("bid", "rew").forEach { hold(it, AuctionServer.HeldBid(aps, "s", 1.0, null)) } }
    private val url = auction.start()
    private val r = Recorder()
    private val responses = ApsAdapter.bidResponses
    private val inter = AdIdentifier(0, "inter")
    private val adapter get() = HeliumSdk.partnerRegistry!!.partnerProxies.getValue(aps).adapter

    /**
     * Width and height default to 0, as for an interstitial slot.
     */
    private fun prebid(slot: String, w: Int = 0, h: Int = 0) =
        JSONArray().put(JSONObject().put("partner_id", aps).put("partner_placement", slot).put("width", w).put("height", h))
    private fun start(url: String = this.url, banner: JSONArray = prebid("slot-b", 320, 50), keys: JSONObject = JSONObject().put("application_id", "app1")) =
        startSdk(url, JSONObject().put(aps, keys), placement("inter", "interstitial", aps to "slot-i", prebid = prebid("slot-i")),
            placement("banner", "banner", aps to "slot-b", prebid = banner), placement("bid", "interstitial"), placement("rew", "rewarded"))
    private fun price(placement: String) = SDKUtilities.getPricePoint(responses[placement])
    /**
     * Waits until the inter pre-bid is stored and the banner's price point names its 320x50 size.
     */
    private fun stored() = idleUntil { "inter" in responses && "320x50" in price("banner") }

    @Before
    fun setUp() {
        responses.clear()
        // Both maps belong to the class, so without clearing, entries from an earlier test would
        // remain.
        ApsAdapter.interstitials.clear()
        start()
    }

    @After
    fun tearDown() = auction.stop()

    @Test
    fun initNeedsAnApplicationId() {
        // Drops the 33-character prefix amazon_aps failed to initialize: and keeps the next six
        // characters, such as No app or Unable.
        fun err() = errorLog().filter { it.startsWith("$aps failed to initialize: ") }.map { it.substring(33, 39) }
        assertTrue(err().isEmpty())
        start(keys = JSONObject())
        assertEquals(listOf("No app"), err())
        start(keys = JSONObject().put("application_id", ""))
        assertEquals(listOf("Unable"), err())
    }

    @Test
    fun preBidStoresEachSuccessAndDropsAFailure() {
        HeliumSdk.setCCPAConsent(false)
        stored()
        // Each price point carries the slot, the word interstitial or the banner size, and the
        // CCPA string 1YY- set above.
        assertTrue("/slot-i/interstitial/{us_privacy=1YY-}" in price("inter") && "/slot-b/320x50/{us_privacy=1YY-}" in price("banner"))
        // A banner pre-bid without a size fails, and the failure removes the banner entry left by
        // the earlier start.
        start(banner = prebid("slot-b"))
        idleUntil { "banner" !in responses }
    }

    @Test
    fun interstitialLoadsFromItsPreBidAndShows() {
        stored()
        HeliumSdk.load(app, inter, r)
        // The load takes the stored response out at once, and a new pre-bid puts it back
        // afterwards.
        assertFalse("inter" in responses)
        r.await(1)
        idleUntil { "inter" in responses }
        HeliumSdk.show(app, inter)
        assertEquals(listOf("loaded inter", "shown inter", "impression inter", "closed inter"), r.await(4))
    }

    @Test
    fun bannerLoadsFromItsPreBidAndShows() {
        stored()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The banner sits in an Activity's content view for its show.
        val banner = HeliumBannerAd(activity, "banner", HeliumBannerAd.Size.STANDARD, r).also { activity.setContentView(it) }
        HeliumSdk.load(banner)
        r.await(1)
        idleUntil { "banner" in responses }
        HeliumSdk.show(banner)
        assertEquals(listOf("loaded banner", "shown banner", "impression banner"), r.await(3))
        adapter.invalidate(activity, banner.getChildAt(0))
        // After invalidate, the view is no longer ready as a banner.
        assertFalse(adapter.readyToShow(2, banner.getChildAt(0)))
    }

    @Test
    fun loadWithoutPreBidFailsAndRewardedIsUnsupported() {
        HeliumSdk.load(app, AdIdentifier(0, "bid"), r)
        HeliumSdk.load(app, AdIdentifier(1, "rew"), r)
        // Compared as a set because the two loads may report in either order.
        assertEquals(setOf("loaded bid error 0: No interstitial pre bid. Failing load.",
            "loaded rew error 13: Amazon Publisher Services does not support rewarded ads."), r.await(2).toSet())
        var shown = ""
        // A dynamic proxy listener records the second argument of any callback, which is the
        // error, as text.
        adapter.show(app, "s", 1, Any(), Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PartnerAdapterAdListener::class.java)) { _, _, a ->
            shown = "${a[1]}"; null } as PartnerAdapterAdListener)
        // The rewarded show fails, and the error's text must contain code 13.
        idleUntil { "(13: " in shown }
    }

    @Test
    fun bidRequestHasEachPricePointAndPreBidsWhereNone() = RecordingAuction().use { auction ->
        start(auction.url)
        stored()
        // Removing the banner response makes its price point empty in the request and leads to a
        // fresh pre-bid.
        responses.remove("banner")
        HeliumSdk.load(app, AdIdentifier(0, "bid"), r)
        r.await(1)
        val entry = auction.requests[0].getJSONArray("partners").let { p -> (0 until p.length()).map(p::getJSONObject) }.single { it["partner_id"] == aps }
        assertEquals(AdRegistration.getVersion(), entry["version"])
        // bidder_mutables maps each placement to its price point, which is empty when none is
        // stored.
        assertEquals(listOf(price("inter"), ""), entry.getJSONObject("bidder_mutables").let { listOf(it["inter"], it["banner"]) })
        idleUntil { "banner" in responses }
    }

    @Test
    fun consentOnlyUnderGdprAndCoppaFailsEveryPreBidLoadAndShow() {
        // Consent is refused under GDPR, then given after GDPR is turned off. The later consent
        // does not count, so the price point ends with EXPLICIT_NO.
        HeliumSdk.run { setSubjectToGDPR(true); setUserHasGivenConsent(false); setSubjectToGDPR(false); setUserHasGivenConsent(true) }
        stored()
        assertTrue(price("inter").endsWith("/EXPLICIT_NO"))
        HeliumSdk.load(app, inter, r)
        r.await(1)
        // COPPA set after a load makes the show, the next load and a direct pre-bid all fail with
        // code 7.
        HeliumSdk.setSubjectToCoppa(true)
        HeliumSdk.show(app, inter)
        HeliumSdk.load(app, AdIdentifier(0, "bid"), r)
        val coppa = "error 7: [ApsAdapter] User subject to COPPA. Failing all actions."
        assertEquals(listOf("loaded inter", "shown inter $coppa", "loaded bid $coppa"), r.await(3))
        assertEquals(7, runBlocking { adapter.preBid(app, PreBidSettings(aps, inter, 0, 0, "slot-i")) }?.code)
    }

    @Test
    fun readyToShowUntilInvalidated() {
        stored()
        HeliumSdk.load(app, inter, r)
        r.await(1)
        // The loaded ad is the second item of the SDK's winner entry for this placement.
        val ad = HeliumSdk.winners.getValue(inter).second
        assertTrue(adapter.readyToShow(0, ad) && !adapter.readyToShow(1, ad))
        adapter.invalidate(app, ad)
        idleUntil { !adapter.readyToShow(0, ad) }
    }
}
