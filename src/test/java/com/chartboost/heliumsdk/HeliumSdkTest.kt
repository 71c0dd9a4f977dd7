/*
 * Runs the SDK end to end the way an app would. Each test starts a local auction and the SDK with
 * AdColony credentials and five placements. It then drives load, show and privacy calls on
 * HeliumSdk and checks, in order, what a Recorder heard. Results arrive asynchronously, so every
 * check first waits through Recorder.await, which also runs the main looper.
 */
package com.chartboost.heliumsdk

import android.os.Looper
import auction.AuctionServer
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdView
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.domain.AdIdentifier
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The SDK's jobs, through HeliumSdk as an app calls it, on the AdColony and auction stand-ins. */
@RunWith(RobolectricTestRunner::class)
class HeliumSdkTest {
    /**
     * Only bid_inter gets a held bid; that placement has no line items, so the held bid is the
     * only way it can fill.
     */
    private val auction = AuctionServer()
        .hold("bid_inter", AuctionServer.HeldBid("adcolony", "zone_bid", 2.5, JSONObject().put("adm", "adm-zone_bid")))
    private lateinit var url: String
    /**
     * The zone list is a JSON array written inside a string, which the adapter parses.
     */
    private val credentials = JSONObject().put("adcolony", JSONObject().put("adc_app_id", "app1").put("adc_zone_ids", "[\"zone_r\"]"))
    private val recorder = Recorder()

    @Before
    fun setUp() {
        // Each test gets a fresh auction server, which tearDown stops, so held bids do not carry
        // over between tests.
        url = auction.start()
        // The empty partner placement gives a placement that cannot fill. The banner's refresh of
        // 10 is the period the banner test later idles through.
        startSdk(
            url, credentials,
            placement("inter", "interstitial", "adcolony" to "zone_i"),
            placement("rewarded", "rewarded", "adcolony" to "zone_r"),
            placement("bid_inter", "interstitial"),
            placement("empty", "interstitial", "adcolony" to ""),
            placement("banner", "banner", "adcolony" to "zone_b", refresh = 10),
        )
    }

    @After
    fun tearDown() = auction.stop()

    @Test
    fun startKeepsTheContextAndSetsUpPartnersWithCredentials() {
        assertEquals(app, HeliumSdk.getContext())
        assertTrue(AdColony.collectSignals().startsWith("adc:app1:1"))
    }

    @Test
    fun mediatedInterstitialLoadsAndShows() {
        val id = AdIdentifier(0, "inter")
        HeliumSdk.load(app, id, recorder)
        assertEquals(listOf("loaded inter"), recorder.await(1))
        HeliumSdk.show(app, id)
        assertEquals(listOf("loaded inter", "shown inter", "impression inter", "closed inter"), recorder.await(4))
    }

    @Test
    fun rewardedShowRewardsTheUser() {
        val id = AdIdentifier(1, "rewarded")
        HeliumSdk.load(app, id, recorder)
        recorder.await(1)
        HeliumSdk.show(app, id)
        // The reward line has the form rewarded, reward, placement, here with a reward of 10.
        assertTrue(recorder.await(5).contains("rewarded 10 rewarded"))
    }

    @Test
    fun programmaticBidWinsAndLoadsFromItsMarkup() {
        val id = AdIdentifier(0, "bid_inter")
        HeliumSdk.load(app, id, recorder)
        assertEquals(listOf("loaded bid_inter"), recorder.await(1))
        HeliumSdk.show(app, id)
        assertEquals("shown bid_inter", recorder.await(2)[1])
    }

    @Test
    fun nothingLoadedIsANoFill() {
        HeliumSdk.load(app, AdIdentifier(0, "empty"), recorder)
        assertEquals("loaded empty error 7: No bid won the auction", recorder.await(1)[0])
    }

    @Test
    fun showWithoutALoadedAdIsAShowError() {
        HeliumSdk.load(app, AdIdentifier(0, "inter"), recorder)
        recorder.await(1)
        HeliumSdk.show(app, AdIdentifier(0, "inter"))
        recorder.await(4)
        // The earlier show used up the loaded ad, so this second show has nothing to show and
        // reports the fifth event as a show error.
        HeliumSdk.show(app, AdIdentifier(0, "inter"))
        assertEquals("shown inter error 7: No ad loaded for inter", recorder.await(5)[4])
    }

    @Test
    fun auctionFailureReachesTheAppAsALoadError() {
        // Restarting with the path changed makes the bid request miss the server's endpoint, so
        // the load fails at the auction stage.
        startSdk(url.replace("/auction", "/missing"), credentials, placement("inter", "interstitial", "adcolony" to "zone_i"))
        HeliumSdk.load(app, AdIdentifier(0, "inter"), recorder)
        assertTrue(recorder.await(1)[0].startsWith("loaded inter error 7: Auction failed"))
    }

    @Test
    fun bannerShowsAndRefreshesWithoutReportingRefreshLoads() {
        val banner = HeliumBannerAd(app, "banner", HeliumBannerAd.Size.STANDARD, recorder)
        HeliumSdk.load(banner)
        recorder.await(1)
        HeliumSdk.show(banner)
        assertEquals(listOf("loaded banner", "shown banner", "impression banner"), recorder.await(3))
        val first = banner.getChildAt(0)
        assertTrue(first is AdColonyAdView)

        // Advances the main looper's clock by the placement's 10 second refresh rate. The refresh
        // then goes through the auction thread, so the test waits for the banner's child view to
        // change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        idleUntil { banner.getChildAt(0) !== first }
        recorder.await(5)
        // A refresh adds shown and impression again but no second loaded event.
        assertEquals(listOf("loaded banner", "shown banner", "impression banner", "shown banner", "impression banner"), recorder.events)
        assertNotSame(first, banner.getChildAt(0))
    }

    @Test
    fun privacyCallsReachEveryAdapter() {
        HeliumSdk.setSubjectToGDPR(true)
        HeliumSdk.setUserHasGivenConsent(true)
        HeliumSdk.setCCPAConsent(false)
        HeliumSdk.setSubjectToCoppa(true)
        val signals = AdColony.collectSignals()
        // After the four privacy calls, the signals string must hold each of these markers.
        listOf("GDPR=1", "CCPA=0", "GDPR=true", "CCPA=true", "COPPA=true").forEach {
            assertTrue(signals, signals.contains(it))
        }
    }
}
