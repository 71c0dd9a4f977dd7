/*
 * Drives the Mintegral adapter through HeliumSdk against a local auction server, then tests its
 * banner holder and rewarded listener directly. start() rebuilds the SDK with placements whose
 * first line item carries a Mintegral unit id, plus two bid placements the server answers with and
 * without ad markup. Init finishes on the main looper, so most tests idle it before loading.
 * Callbacks collect in one Recorder and are awaited by a running count.
 */
package com.chartboost.heliumsdk.mintegraladapter

import android.app.Activity
import android.content.Context
import android.os.Looper
import auction.AuctionServer
import com.chartboost.heliumsdk.HeliumSdk
import com.chartboost.heliumsdk.Recorder
import com.chartboost.heliumsdk.RecordingAuction
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.app
import com.chartboost.heliumsdk.await
import com.chartboost.heliumsdk.domain.AdIdentifier
import com.chartboost.heliumsdk.errorLog
import com.chartboost.heliumsdk.mintegraladapter.impl.MintegralBannerHolder
import com.chartboost.heliumsdk.mintegraladapter.impl.MintegralRewardedListener
import com.chartboost.heliumsdk.placement
import com.chartboost.heliumsdk.proxies.BasePartnerProxy.PartnerAdapterAdListener
import com.chartboost.heliumsdk.startSdk
import com.mbridge.msdk.out.MBBannerView
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference
import java.lang.reflect.Proxy

/** The Mintegral adapter's jobs through HeliumSdk, on the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class MintegralAdapterTest {
    /**
     * "bid" wins with ad markup, while "no_adm" wins with an empty payload, which drives the
     * missing-markup error.
     */
    private val auction = AuctionServer().hold("bid", AuctionServer.HeldBid("mintegral", "p", 2.0, JSONObject().put("adm", "adm-p")))
        .hold("no_adm", AuctionServer.HeldBid("mintegral", "p", 2.0, JSONObject()))
    private val url = auction.start()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val rec = Recorder()
    private val noBid = "error 7: No bid won the auction"

    /**
     * Writes mintegral_unit_id into the first line item's partner details; with org.json, putting
     * null removes the key, so no_unit has no unit id.
     */
    private fun unit(name: String, type: String, unit: String?) = placement(name, type, "mintegral" to "p_$name").apply {
        getJSONArray("batches").getJSONObject(0).getJSONArray("line_items").getJSONObject(0)
            .put("partner_details", JSONObject().put("mintegral_unit_id", unit))
    }

    /**
     * With org.json a null appId drops the key, so keys(null) has no mintegral_app_id.
     */
    private fun keys(appId: String?) = JSONObject().put("mintegral", JSONObject().put("mintegral_app_id", appId).put("app_key", "key1"))

    private fun start(credentials: JSONObject = keys("id1"), auctionUrl: String = url) = startSdk(
        auctionUrl, credentials, unit("inter", "interstitial", "u1"), unit("rv", "rewarded", "u2"),
        unit("banner", "banner", "u3"), unit("no_unit", "interstitial", null),
        placement("bid", "interstitial"), placement("no_adm", "rewarded"),
    )

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun load(type: Int, name: String, context: Context = activity) = HeliumSdk.load(context, AdIdentifier(type, name), rec)

    @After
    fun tearDown() = auction.stop()

    @Test
    fun initNeedsAppIdAndKeyBeforeLoads() {
        start(keys(null))
        assertEquals(listOf("mintegral failed to initialize: Missing Mintegral App ID or App Key"), errorLog())
        // An empty app id passes setup, and Mintegral's own init then fails on the main looper, so
        // the looper is idled before the log is read.
        start(keys(""))
        idle()
        assertTrue(errorLog().single().contains("Mintegral onInitFail"))
        start()
        load(0, "inter")
        // Loaded right after start, before the looper is idled, this load ends with no winning
        // bid.
        assertEquals(listOf("loaded inter $noBid"), rec.await(1))
    }

    @Test
    fun loadsNeedUnitIdOrMarkupAndActivity() {
        start()
        idle()
        // An application context gets no winning bid, whereas the same placement loaded from the
        // activity below succeeds.
        load(0, "inter", app)
        rec.await(1)
        listOf(0 to "inter", 1 to "rv", 0 to "no_unit", 0 to "bid", 1 to "no_adm").forEach { (type, name) -> load(type, name) }
        val expected = setOf("loaded inter $noBid", "loaded inter", "loaded rv", "loaded bid", "loaded no_unit $noBid",
            "loaded no_adm error 7: Mintegral failed to retrieve adm")
        // A set, since the six results arrive in any order; each needs a unit id or markup, and a
        // bid without markup fails on its own message.
        assertEquals(expected, rec.await(6).toSet())
    }

    @Test
    fun showsPlayTheirWholeLife() {
        start()
        idle()
        load(1, "rv")
        rec.await(1)
        HeliumSdk.show(activity, AdIdentifier(1, "rv"))
        // The rewarded show ends with a reward of 3 before the close.
        assertEquals(listOf("loaded rv", "shown rv", "impression rv", "rewarded 3 rv", "closed rv"), rec.await(5))
        load(0, "bid")
        rec.await(6)
        HeliumSdk.show(activity, AdIdentifier(0, "bid"))
        // The markup-based interstitial plays its whole life without a reward.
        assertEquals(listOf("loaded bid", "shown bid", "impression bid", "closed bid"), rec.await(9).drop(5))
    }

    @Test
    fun gatedPrivacyReachesBuyerUidNextToVersion() {
        RecordingAuction().use {
            start(auctionUrl = it.url)
            // CCPA is set before the idle, and GDPR and consent after it, so both sides of init
            // are covered.
            HeliumSdk.setCCPAConsent(false)
            idle()
            HeliumSdk.setSubjectToGDPR(true)
            HeliumSdk.setUserHasGivenConsent(true)
            load(0, "inter")
            rec.await(1)
            val partners = it.requests[0].getJSONArray("partners").toString()
            // The partner entry carries the adapter version next to a buyer uid built from the app
            // id, package name, consent and do-not-track values.
            assertTrue(partners.contains("\"MAL_16.0.31\"") && partners.contains("mb-id1-${app.packageName}-consent1-dntfalse"))
        }
    }

    @Test
    fun bannerShowsAndTheOneItReplacesIsReleased() {
        start()
        idle()
        val banner = HeliumBannerAd(activity, "banner", HeliumBannerAd.Size.STANDARD, rec)
        // The banner is attached to the activity so the shown view has a real parent.
        activity.setContentView(banner)
        HeliumSdk.load(banner)
        rec.await(1)
        HeliumSdk.show(banner)
        assertEquals(listOf("loaded banner", "shown banner", "impression banner"), rec.await(3))
        val first = banner.getChildAt(0) as MBBannerView
        HeliumSdk.load(banner)
        rec.await(4)
        HeliumSdk.show(banner)
        rec.await(6)
        // Showing the next banner empties the MBBannerView it replaces.
        assertEquals(0, first.childCount)
    }

    @Test
    fun adapterAndListenerRules() {
        val events = mutableListOf<String>()
        // Records each callback's name without the onAdapter prefix, plus its arguments after the
        // ad, with errors written as their messages.
        val out = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PartnerAdapterAdListener::class.java)) { _, m, a ->
            events += m.name.removePrefix("onAdapter") + a.drop(1).map { (it as? HeliumAdError)?.message ?: it }
        } as PartnerAdapterAdListener
        MintegralRewardedListener("ad", out).run { onVideoAdClicked(null); onAdClose(null, null) }
        // A close with no reward info first reports a RewardedAd with an empty reward and an
        // error, then the close.
        assertEquals(listOf("ClickedAd[null]", "RewardedAd[, Mintegral missing reward]", "ClosedAd[null]"), events)
        val view = MBBannerView(activity)
        MintegralBannerHolder.bannerViewRef = WeakReference(view)
        MintegralAdapter().run {
            assertFalse(readyToShow(0, "x"))
            // Invalidating the view that bannerViewRef holds clears the reference.
            invalidate(null, view)
        }
        assertNull(MintegralBannerHolder.bannerViewRef)
    }
}
