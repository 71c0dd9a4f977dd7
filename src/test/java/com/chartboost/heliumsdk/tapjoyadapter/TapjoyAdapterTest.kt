/*
 * Drives the Tapjoy adapter through HeliumSdk against a local AuctionServer, then calls the
 * adapter and its placement listener directly. JUnit builds a new instance for each test, so every
 * test gets its own server: setUp starts it, records its URL and starts the SDK with Tapjoy
 * credentials and five placements, and tearDown stops it. The server holds a different bid for
 * each of "bid", "nodata" and "nobid", which gives the success, empty-data and missing-bid paths.
 * Events from HeliumSdk reach the shared Recorder. Events from direct adapter calls reach the
 * proxy listener at the end of the class.
 */
package com.chartboost.heliumsdk.tapjoyadapter

import android.app.Activity
import auction.AuctionServer
import com.chartboost.heliumsdk.*
import com.chartboost.heliumsdk.domain.AdIdentifier
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.proxies.BasePartnerProxy.PartnerAdapterAdListener
import com.chartboost.heliumsdk.tapjoyadapter.impl.TapjoyPlacementAdListener
import com.tapjoy.TJPlacement
import com.tapjoy.Tapjoy
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.lang.reflect.Proxy

/** Tapjoy's jobs through HeliumSdk on the stand-ins, then the adapter's rules. */
@RunWith(RobolectricTestRunner::class)
class TapjoyAdapterTest {
    /**
     * The tj_data value is itself a JSON string nested inside the bid. The load test expects its
     * fields to appear in the request log as the map {ext_data=x, id=b1}.
     */
    private val tjData = """{"ext":{"bidder":{"tapjoy":{"tj_data":"{\"id\":\"b1\",\"ext_data\":\"x\"}"}}}}"""
    /**
     * Each hold maps a Helium placement name to the bid the server returns when tapjoy is among
     * the request's partners. All three bids use partner placement tj_b and differ only in their
     * JSON.
     */
    private val auction = AuctionServer().hold("bid", held(JSONObject(tjData))).hold("nodata", held(JSONObject()))
        .hold("nobid", held(null))
    /**
     * This is set in setUp before start() runs, because start's default argument reads it. Reading
     * it earlier would throw for an uninitialized lateinit.
     */
    private lateinit var url: String
    /**
     * The activity is built on first use, inside a running test, and only by tests that need an
     * Activity context.
     */
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val rec = Recorder()
    /**
     * The first argument follows the placement's format as these tests use it: 0 for interstitial
     * placements and 1 for rewarded ones.
     */
    private val inter = AdIdentifier(0, "inter")
    private val rewarded = AdIdentifier(1, "rewarded")
    private val bid = AdIdentifier(0, "bid")

    private fun held(bid: JSONObject?) = AuctionServer.HeldBid("tapjoy", "tj_b", 2.0, bid)

    /**
     * A null key drops sdk_key, because org.json's put with a null value removes the key. That is
     * what later yields the "missing sdk_key credentials" error. The last three placements name no
     * tapjoy placement, so only the held bids can fill them.
     */
    private fun start(key: String? = "key1", auctionUrl: String = url) = startSdk(
        auctionUrl, JSONObject().put("tapjoy", JSONObject().put("sdk_key", key)),
        placement("inter", "interstitial", "tapjoy" to "tj_i"), placement("rewarded", "rewarded", "tapjoy" to "tj_r"),
        placement("bid", "interstitial"), placement("nodata", "interstitial"), placement("nobid", "rewarded"),
    )

    @Before
    fun setUp() {
        url = auction.start()
        start()
    }

    @After
    fun tearDown() = auction.stop()

    @Test
    fun initConnectsWithSdkKey() {
        start("key2")
        // The user token is polled until it carries the new key, which shows that the restart
        // re-initialized Tapjoy.
        idleUntil { Tapjoy.getUserToken().startsWith("tj:key2:") }
        assertEquals(listOf<String>(), errorLog())
    }

    @Test
    fun loadsMediatedAndProgrammaticWithAuctionData() {
        // The three loads are in flight together, so their results are compared as a set rather
        // than in order.
        HeliumSdk.load(activity, inter, rec)
        HeliumSdk.load(activity, rewarded, rec)
        HeliumSdk.load(activity, bid, rec)
        assertEquals(setOf("loaded inter", "loaded rewarded", "loaded bid"), rec.await(3).toSet())
        val requests = ShadowLog.getLogsForTag("Tapjoy").map { it.msg }
        // Only the programmatic load must pass the mediation name and the parsed tj_data fields
        // with its request.
        assertTrue(requests.contains("request tj_b mediation=Helium/2.9.0.0 auction={ext_data=x, id=b1}"))
    }

    @Test
    fun showReportsShownImpressionRewardAndDismiss() {
        HeliumSdk.load(activity, inter, rec)
        HeliumSdk.load(activity, rewarded, rec)
        // These two load events stay in the recorder. So await(9) below returns 2 loads plus 7
        // show events, and drop(2) leaves the seven.
        rec.await(2)
        HeliumSdk.show(activity, inter)
        HeliumSdk.show(activity, rewarded)
        assertEquals(listOf("shown inter", "impression inter", "closed inter", "shown rewarded", "impression rewarded",
            "rewarded  rewarded", "closed rewarded"), rec.await(9).drop(2))
    }

    @Test
    fun privacyTokenAndVersionGoWithTheBidRequest() {
        // A RecordingAuction replaces the holding server so the bid request body can be read, and
        // use closes it at the end.
        RecordingAuction().use {
            start(auctionUrl = it.url)
            // The privacy flags are set after start and before the load, so both the token and the
            // bid request must already reflect them.
            HeliumSdk.setSubjectToGDPR(true)
            HeliumSdk.setUserHasGivenConsent(false)
            HeliumSdk.setCCPAConsent(true)
            HeliumSdk.setSubjectToCoppa(true)
            HeliumSdk.load(activity, inter, rec)
            rec.await(1)
            val token = Tapjoy.getUserToken()
            // The expected suffix covers each setting in turn: GDPR subject true, consent false as
            // 0, COPPA true, and CCPA consent true as the US privacy string 1YN-.
            assertTrue(token.endsWith(":gdpr=true,consent=0,coppa=true,us=1YN-"))
            assertTrue(it.requests[0].toString().contains(
                "{\"partner_id\":\"tapjoy\",\"version\":\"${Tapjoy.getVersion()}\",\"bidder_constants\":{\"token\":\"$token\"}"))
        }
    }

    @Test
    fun errorPathsReadinessAndClicks() {
        // Passing app instead of an Activity is the only change for "bid", and it gives error 7.
        HeliumSdk.load(app, bid, rec)
        HeliumSdk.load(activity, AdIdentifier(0, "nodata"), rec)
        HeliumSdk.load(activity, AdIdentifier(1, "nobid"), rec)
        // The list is sorted because the three failures can arrive in any order. "nodata" and
        // "nobid" both fail at the partner load with code 4.
        assertEquals(listOf("loaded bid error 7: Tapjoy requires an Activity context to work",
            "loaded nobid error 4: onPartnerLoadedAdError", "loaded nodata error 4: onPartnerLoadedAdError"), rec.await(3).sorted())
        // With no sdk_key, init fails at once, and later loads fail with code 7 without reaching
        // Tapjoy. Index 3 is the event after the three above.
        start(null)
        assertEquals("tapjoy failed to initialize: TapjoyAdapter is missing sdk_key credentials.", errorLog()[0])
        HeliumSdk.load(activity, bid, rec)
        assertEquals("loaded bid error 7: Tapjoy failed to initialize", rec.await(4)[3])
        // An empty key fails differently, with Connection Failure and only after idling, so this
        // failure comes from connecting rather than from the credentials check.
        start("")
        idleUntil { errorLog().isNotEmpty() }
        assertEquals("tapjoy failed to initialize: Connection Failure", errorLog()[0])

        // HeliumSdk is bypassed here, so sdkKey must be set by hand.
        val adapter = TapjoyAdapter().apply { sdkKey = "key1" }
        adapter.load(activity, 0, Bid(inter, null, "tapjoy", "tj", true, null, null), listener)
        idleUntil { ad != null }
        val placement = ad as TJPlacement
        assertTrue(adapter.readyToShow(0, placement))
        TapjoyPlacementAdListener(listener).onClick(placement)
        // The second show passes an object that is not a TJPlacement. After both shows neither
        // object is ready, and heard holds one ShowedAd, carrying error 11.
        adapter.show(activity, "", 0, placement, listener)
        adapter.show(activity, "", 0, "ad", listener)
        assertEquals(listOf(false, false), listOf(adapter.readyToShow(0, placement), adapter.readyToShow(0, "ad")))
        assertEquals(listOf("LoadedAd [null]", "ClickedAd [null]", "ShowedAd [HeliumAdError(11: Tapjoy failed to show ad)]"), heard)
    }

    /**
     * Each entry is the method name without "onAdapter", followed by the remaining arguments. For
     * example, onAdapterClickedAd(ad, null) becomes "ClickedAd [null]".
     */
    private val heard = mutableListOf<String>()
    private var ad: Any? = null
    /**
     * The handler stores the first argument of onAdapterLoadedAd in ad, which the direct-call test
     * polls for. Its Unit result is ignored, because the listener's methods return nothing.
     */
    private val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PartnerAdapterAdListener::class.java)) { _, m, args ->
        if (m.name == "onAdapterLoadedAd") ad = args[0]
        heard += m.name.removePrefix("onAdapter") + " " + args.drop(1)
    } as PartnerAdapterAdListener
}
