/*
 * Drives the Pangle adapter through HeliumSdk against a local auction server, then calls the
 * adapter and its listeners directly. setUp starts the auction and SDK before every test, and
 * start() can rebuild the SDK with another application id or auction URL. The Pangle SDK's
 * requests are read back from the TTAdSdk log tag. The direct tests share one proxy listener that
 * records every callback into heard and keeps the last loaded ad in ad.
 */
package com.chartboost.heliumsdk.pangleadapter

import android.app.Activity
import android.view.View
import auction.AuctionServer
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.core.bannerexpress.BannerExpressView
import com.chartboost.heliumsdk.*
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.domain.AdIdentifier
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.pangleadapter.impl.PangleBannerLoadListener.BannerInteractionListener
import com.chartboost.heliumsdk.proxies.BasePartnerProxy.PartnerAdapterAdListener
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.lang.reflect.Proxy
import kotlin.concurrent.thread

/** Pangle's jobs through HeliumSdk on the stand-ins, then the adapter's rules. */
@RunWith(RobolectricTestRunner::class)
class PangleAdapterTest {
    private val auction = AuctionServer()
    /**
     * Set in setUp, because the server starts anew for each test.
     */
    private lateinit var url: String
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val rec = Recorder()
    private val inter = AdIdentifier(0, "inter")
    private val rewarded = AdIdentifier(1, "rewarded")

    /**
     * The placement "empty" has an empty slot id, which the error test loads.
     */
    private fun start(appId: String? = "app1", auctionUrl: String = url) = startSdk(
        auctionUrl, JSONObject().put("pangle", JSONObject().put("application_id", appId)),
        placement("inter", "interstitial", "pangle" to "si"), placement("rewarded", "rewarded", "pangle" to "sr"),
        placement("banner", "banner", "pangle" to "sb"), placement("empty", "interstitial", "pangle" to ""),
    )

    private fun bid(type: Int) = Bid(AdIdentifier(type, "p"), null, "pangle", "slot", true, null, null)

    /**
     * The last TTAdSdk log line describes the latest ad request with its slot, app id, metadata
     * and privacy values.
     */
    private fun request() = ShadowLog.getLogsForTag("TTAdSdk").last().msg

    @Before
    fun setUp() {
        url = auction.start()
        start()
    }

    @After
    fun tearDown() = auction.stop()

    @Test
    fun initWithApplicationIdAndMetadata() {
        HeliumSdk.load(activity, inter, rec)
        rec.await(1)
        // The request carries the app id and the mediation and adapter version metadata; the
        // privacy tail is cut off.
        assertEquals("request si app=app1 data=[{\"name\":\"mediation\",\"value\":\"Helium\"}," +
            "{\"name\":\"adapter_version\",\"value\":\"2.9.0.0\"}]", request().substringBefore(" coppa"))
    }

    @Test
    fun loadsEachFormat() {
        HeliumSdk.load(activity, inter, rec)
        HeliumSdk.load(activity, rewarded, rec)
        HeliumSdk.load(HeliumBannerAd(activity, "banner", HeliumBannerAd.Size.MEDIUM, rec))
        assertEquals(setOf("loaded inter", "loaded rewarded", "loaded banner"), rec.await(3).toSet())
    }

    @Test
    fun showReportsEventsAndClicks() {
        HeliumSdk.load(activity, rewarded, rec)
        rec.await(1)
        // Shown from a background thread and joined, so the show must reach the SDK off the main
        // thread too.
        thread { HeliumSdk.show(activity, rewarded) }.join()
        assertEquals(listOf("loaded rewarded", "shown rewarded", "impression rewarded", "rewarded 20 coins rewarded",
            "closed rewarded"), rec.await(5))
        val banner = HeliumBannerAd(activity, "banner", HeliumBannerAd.Size.STANDARD, rec)
        HeliumSdk.load(banner)
        rec.await(6)
        HeliumSdk.show(banner)
        // A click on the banner's child view comes back as a clicked event.
        banner.getChildAt(0).performClick()
        assertEquals(listOf("loaded banner", "shown banner", "impression banner", "clicked banner"), rec.await(9).drop(5))
    }

    @Test
    fun privacyCallsAsPangleIntegers() {
        HeliumSdk.setSubjectToGDPR(true)
        HeliumSdk.setUserHasGivenConsent(false)
        HeliumSdk.setCCPAConsent(true)
        HeliumSdk.setSubjectToCoppa(true)
        HeliumSdk.load(activity, inter, rec)
        // Privacy flags reach Pangle as integers; CCPA consent true becomes 0.
        assertEquals("coppa=1 gdpr=1 ccpa=0", request().substringAfter("] "))
        rec.await(1)
    }

    @Test
    fun readinessInvalidateAndVersion() {
        HeliumSdk.load(activity, inter, rec)
        rec.await(1)
        HeliumSdk.load(activity, inter, rec)
        HeliumSdk.show(activity, inter)
        // The second load is still running when the show is attempted, so the show fails and the
        // reload finishes afterwards.
        assertEquals(listOf("loaded inter", "shown inter error 7: pangle ad not ready to show", "loaded inter"), rec.await(3))
        val adapter = PangleAdapter()
        // The banner is loaded straight through the adapter, so its callbacks reach the test
        // listener.
        adapter.load(app, 2, bid(2), listener)
        idleUntil { ad != null }
        val view = ad as View
        // Invalidating an unrelated view leaves the loaded banner live, so this click is heard.
        adapter.invalidate(app, View(app))
        view.performClick()
        // Invalidating the loaded view itself stops its clicks from reaching the listener.
        adapter.invalidate(app, view)
        view.performClick()
        assertEquals(listOf("LoadedAd [null]", "ClickedAd [null]"), heard)
        RecordingAuction().use {
            start(auctionUrl = it.url)
            HeliumSdk.load(activity, inter, rec)
            rec.await(4)
            // The bid request names the Pangle SDK's own version.
            assertTrue(it.requests[0].toString().contains("\"pangle\",\"version\":\"${TTAdSdk.getAdManager().sdkVersion}\""))
        }
    }

    @Test
    fun errorPathsAndListeners() {
        HeliumSdk.load(app, AdIdentifier(0, "empty"), rec)
        HeliumSdk.load(app, inter, rec)
        rec.await(2)
        HeliumSdk.show(app, inter)
        // An empty slot id gets no winning bid, and a show from the application context fails.
        assertEquals(setOf("loaded empty error 7: No bid won the auction", "loaded inter",
            "shown inter error 7: Context is not an activity"), rec.await(3).toSet())
        val failed = "pangle failed to initialize: Pangle "
        start(null)
        // A null application id fails in setup.
        assertEquals(failed + "setUp failed. Missing AppId", errorLog()[0])
        start("")
        idleUntil { errorLog().isNotEmpty() }
        // An empty id fails later inside Pangle, so the test waits for the log.
        assertEquals(failed + "initialization failed with code:4000 and error app id is empty", errorLog()[0])
        start()
        PangleAdapter().load(app, 1, bid(1), listener)
        idleUntil { ad != null }
        PangleAdapter.PangleRewardAdListener(listener, ad as TTRewardVideoAd).run {
            // An unverified reward forwards nothing; only the bar click below is heard.
            onRewardVerify(false, 5, "gems", 1, null)
            onAdVideoBarClick()
        }
        val banner = BannerExpressView(app, 320f, 50f)
        // A render failure reports a show error carrying Pangle's message.
        BannerInteractionListener(listener, banner, PangleAdapter()).onRenderFail(banner, "bad", 2)
        assertEquals(listOf("LoadedAd [null]", "ClickedAd [null]", "ShowedAd [HeliumAdError(7: bad)]"), heard)
    }

    private val heard = mutableListOf<String>()
    private var ad: Any? = null
    /**
     * Declared after the tests, but property initializers run at construction, so the listener
     * exists before any test uses it; it keeps the ad from each load callback.
     */
    private val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PartnerAdapterAdListener::class.java)) { _, m, args ->
        if (m.name == "onAdapterLoadedAd") ad = args[0]
        heard += m.name.removePrefix("onAdapter") + " " + args.drop(1)
    } as PartnerAdapterAdListener
}
