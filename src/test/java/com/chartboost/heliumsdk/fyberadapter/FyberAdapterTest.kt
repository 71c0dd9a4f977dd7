/*
 * Exercises the Fyber adapter through HeliumSdk against a local auction server, then calls the
 * adapter and its helpers directly. setUp starts the SDK with placements inter, rew, banner and
 * bid before every test. Tests reach loaded ads through HeliumSdk.winners and the adapter through
 * the partner registry. Callbacks go to one shared Recorder, which tests await by a running count,
 * dropping the earlier events to check only the newest. listener builds a reflection proxy for any
 * callback interface, so a test can capture arguments without writing out every method.
 */
package com.chartboost.heliumsdk.fyberadapter

import android.app.Activity
import auction.AuctionServer
import com.chartboost.heliumsdk.*
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.domain.AdIdentifier
import com.chartboost.heliumsdk.fyberadapter.impl.FyberSpotRequestHandler
import com.chartboost.heliumsdk.proxies.BasePartnerProxy.PartnerAdapterAdListener
import com.chartboost.heliumsdk.proxies.BasePartnerProxy.PartnerAdapterInitListener
import com.fyber.inneractive.sdk.external.*
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener.FyberInitStatus
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.lang.reflect.Proxy

/** The Fyber adapter's jobs, on its stand-in. */
@RunWith(RobolectricTestRunner::class)
class FyberAdapterTest {
    /**
     * The held bid lets placement "bid" win with a fyber bid, which the init test loads after
     * Fyber failed to start.
     */
    private val auction = AuctionServer().hold("bid", AuctionServer.HeldBid("fyber", "sx", 1.0, null))
    private val url = auction.start()
    private val r = Recorder()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val inter = AdIdentifier(0, "inter")
    private val rew = AdIdentifier(1, "rew")
    /**
     * A getter, so each read takes the adapter from the registry that the latest start left, even
     * after a test restarts the SDK.
     */
    private val adapter get() = HeliumSdk.partnerRegistry!!.partnerProxies.getValue("fyber").adapter as FyberAdapter

    private fun start(keys: JSONObject = JSONObject().put("fyber_app_id", "app1")) {
        startSdk(url, JSONObject().put("fyber", keys), placement("inter", "interstitial", "fyber" to "si"),
            placement("rew", "rewarded", "fyber" to "sr"), placement("banner", "banner", "fyber" to "sb"), placement("bid", "interstitial"))
        // Init results are posted to the main looper, so it is idled before a test reads logs or
        // loads.
        ShadowLooper.idleMainLooper()
    }
    private fun ad(id: AdIdentifier) = HeliumSdk.winners.getValue(id).second
    /**
     * Type 2 is the banner slot; the winner there is the adapter's SpotView, not a bare spot.
     */
    private fun bannerView() = ad(AdIdentifier(2, "banner")) as FyberAdapter.SpotView
    private fun loadBanner() = HeliumBannerAd(activity, "banner", HeliumBannerAd.Size.STANDARD, r).also { HeliumSdk.load(it) }
    /**
     * The proxy returns null for every call, so it only fits listeners whose methods return
     * nothing; heard gets the raw argument array.
     */
    private fun <T> listener(type: Class<T>, heard: (Array<Any?>) -> Unit) = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, _, a -> heard(a); null } as T

    @Before
    fun setUp() = start()

    @After
    fun tearDown() = auction.stop()

    @Test
    fun initNeedsAnAppIdAndALoadBeforeInitFails() {
        // Keeps only error lines from initialization and cuts a fixed-length prefix from each,
        // leaving the message text.
        fun err() = errorLog().filter { "initialize: " in it }.map { it.substring(28) }
        assertTrue(err().isEmpty())
        // An empty app id gets past setup and fails later in Fyber's init status, while no app id
        // at all fails in setup.
        start(JSONObject().put("fyber_app_id", ""))
        assertEquals(listOf("Fyber initialization failed, invalid app id"), err())
        start(JSONObject())
        assertEquals(listOf("Fyber setUp failed. Missing AppId"), err())
        // Once init has failed, a load that wins the auction still ends in an error instead of
        // reaching Fyber.
        HeliumSdk.load(app, AdIdentifier(0, "bid"), r)
        assertEquals(listOf("loaded bid error 7: Fyber failed to Initialize"), r.await(1))
    }

    @Test
    fun eachInitStatusAsTheAdapterMapsIt() {
        // onFyberInit is private to the companion, so it is found by name and opened by
        // reflection.
        val onInit = FyberAdapter.Companion.javaClass.declaredMethods.single { it.name == "onFyberInit" }.apply { isAccessible = true }
        val heard = mutableListOf<String?>()
        FyberInitStatus.values().forEach {
            // Each status is passed in declaration order; a null message means the adapter
            // reported success.
            onInit.invoke(FyberAdapter.Companion, listener(PartnerAdapterInitListener::class.java) { a -> heard += (a[0] as Error?)?.message?.substring(29) }, FyberAdapter(), it)
        }
        // The first two statuses both count as success; the other two report their own failure
        // messages.
        assertEquals(listOf(null, null, "no kits detected", "invalid app id"), heard)
    }

    @Test
    fun videoSpotsLoadAndTheBannerBindsIntoASpotView() {
        listOf(inter, rew).forEach { HeliumSdk.load(app, it, r) }
        loadBanner()
        assertEquals(setOf("loaded inter", "loaded rew", "loaded banner"), r.await(3).toSet())
        assertTrue((ad(rew) as InneractiveAdSpot).selectedUnitController is InneractiveFullscreenUnitController)
        val view = bannerView()
        // The banner's spot uses a view controller, and the adapter keeps a reference to the very
        // SpotView it handed out.
        assertTrue(view.spot.selectedUnitController is InneractiveAdViewUnitController && adapter.adReference?.get() === view)
    }

    @Test
    fun showReportsTheAdsLife() {
        HeliumSdk.load(app, rew, r)
        val banner = loadBanner()
        r.await(2)
        val spot = ad(rew) as InneractiveAdSpot
        HeliumSdk.show(activity, rew)
        (spot.selectedUnitController as InneractiveFullscreenUnitController).eventsListener.onAdClicked(spot)
        // drop(2) skips the two load events; the click arrives first because it is fired before
        // the show's own events.
        assertEquals(listOf("clicked rew", "shown rew", "impression rew", "rewarded  rew", "closed rew"), r.await(7).drop(2))
        // A closed fullscreen spot is no longer ready and cannot be shown again.
        assertFalse(spot.isReady)
        HeliumSdk.show(banner)
        assertEquals(listOf("shown banner", "impression banner"), r.await(9).drop(7))
    }

    @Test
    fun showFailsWithoutActivityOrInErrorState() {
        listOf(inter, rew).forEach { HeliumSdk.load(app, it, r) }
        r.await(2)
        val spot = ad(inter) as InneractiveAdSpot
        // The application context is not an activity, so this show fails.
        HeliumSdk.show(app, rew)
        activity.finish()
        HeliumSdk.show(activity, inter)
        // A show into a finishing activity also fails, with its own message.
        assertEquals(listOf("shown rew error 7: Context is not an activity", "shown inter error 7: Activity is finishing"), r.await(4).drop(2))
        // The failed interstitial show leaves its spot not ready.
        assertFalse(spot.isReady)
    }

    @Test
    fun privacyCallsReachTheSdk() {
        // Both values are private static fields of InneractiveAdManager, read by reflection.
        fun sdk() = listOf("gdprConsent", "usPrivacy").map { InneractiveAdManager::class.java.getDeclaredField(it).apply { isAccessible = true }.get(null) }
        HeliumSdk.run { setSubjectToGDPR(true); setUserHasGivenConsent(true); setCCPAConsent(true) }
        // The US privacy strings follow the IAB format, where CCPA consent true gives opt-out N.
        assertEquals(listOf(true, "1YN-"), sdk())
        HeliumSdk.run { setSubjectToGDPR(false); setUserHasGivenConsent(true); setCCPAConsent(false) }
        // No longer subject to GDPR clears the consent to null, and revoked CCPA consent gives
        // opt-out Y.
        assertEquals(listOf(null, "1YY-"), sdk())
    }

    @Test
    fun readyToShowInvalidateAndVersion() {
        HeliumSdk.load(app, inter, r)
        loadBanner()
        r.await(2)
        val view = bannerView()
        // For banners readiness needs a SpotView, so any other object is not ready.
        assertTrue(adapter.readyToShow(0, ad(inter)) && adapter.readyToShow(2, view) && !adapter.readyToShow(2, Any()))
        // Invalidating the banner resets its spot and drops the adapter's reference to the view.
        adapter.invalidate(app, view)
        assertTrue(!view.spot.isReady && adapter.adReference == null)
        assertEquals(InneractiveAdManager.getVersion(), adapter.getVersion())
        val (requested, other) = List(2) { InneractiveAdSpotManager.get().createSpot() }
        var heard = ""
        // The handler was made for one spot but hears success from another, and it reports that
        // mismatch as a failed request.
        FyberSpotRequestHandler(requested, "sb", listener(PartnerAdapterAdListener::class.java) { heard = "${it[1]}" }, adapter, app).onInneractiveSuccessfulAdRequest(other)
        assertEquals("HeliumAdError(7: Fyber request failed)", heard)
    }
}
