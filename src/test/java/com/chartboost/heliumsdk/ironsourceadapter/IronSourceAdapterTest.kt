/*
 * Drives the IronSource adapter through HeliumSdk against a local auction server, then calls the
 * adapter and its listeners directly. start() rebuilds the SDK with credentials and three
 * placements, two of which share the IronSource instance i1. Callbacks collect in one Recorder and
 * are awaited by a running count. The privacy test reads the IronSource calls that appear in the
 * Helium log tag. The version test swaps in a RecordingAuction to inspect the bid request body.
 */
package com.chartboost.heliumsdk.ironsourceadapter

import android.app.Activity
import auction.AuctionServer
import com.chartboost.heliumsdk.HeliumSdk
import com.chartboost.heliumsdk.Recorder
import com.chartboost.heliumsdk.RecordingAuction
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.app
import com.chartboost.heliumsdk.await
import com.chartboost.heliumsdk.domain.AdIdentifier
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.errorLog
import com.chartboost.heliumsdk.ironsourceadapter.impl.InterstitialAdListener
import com.chartboost.heliumsdk.ironsourceadapter.impl.RewardedVideoAdListener
import com.chartboost.heliumsdk.placement
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.chartboost.heliumsdk.startSdk
import com.ironsource.mediationsdk.logger.IronSourceError
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The IronSource adapter's jobs through HeliumSdk, on the IronSource and auction stand-ins. */
@RunWith(RobolectricTestRunner::class)
class IronSourceAdapterTest {
    private val auction = AuctionServer()
    private val url = auction.start()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val rec = Recorder()
    private val keys = JSONObject().put("ironsource", JSONObject().put("app_key", "key1"))

    /**
     * inter and inter2 both use instance i1, so tests can see what one instance does when two
     * placements load it.
     */
    private fun start(credentials: JSONObject = keys) = startSdk(
        url, credentials,
        placement("inter", "interstitial", "ironsource" to "i1"),
        placement("inter2", "interstitial", "ironsource" to "i1"),
        placement("rv", "rewarded", "ironsource" to "r1"),
    )

    @After
    fun tearDown() = auction.stop()

    @Test
    fun initNeedsTheAppKey() {
        start(JSONObject().put("ironsource", JSONObject()))
        // Without app_key, setup fails at once and logs the missing credentials.
        assertEquals(listOf("ironsource failed to initialize: Missing init credentials."), errorLog())
        start()
        // With the key, nothing is logged as an error.
        assertEquals(listOf<String>(), errorLog())
    }

    @Test
    fun interstitialAndRewardedLoadInAnActivity() {
        start()
        HeliumSdk.load(activity, AdIdentifier(0, "inter"), rec)
        HeliumSdk.load(activity, AdIdentifier(1, "rv"), rec)
        HeliumSdk.load(app, AdIdentifier(0, "inter2"), rec)
        // Compared as a set because the callbacks can arrive in any order; inter2 loaded from the
        // application context gets no winning bid.
        assertEquals(setOf("loaded inter", "loaded rv", "loaded inter2 error 7: No bid won the auction"), rec.await(3).toSet())
    }

    @Test
    fun showReportsOpenRewardCloseAndShowFailure() {
        start()
        HeliumSdk.load(activity, AdIdentifier(1, "rv"), rec)
        rec.await(1)
        HeliumSdk.show(activity, AdIdentifier(1, "rv"))
        // The rewarded show reports open, impression, a reward of 5 and close, in that order.
        assertEquals(listOf("loaded rv", "shown rv", "impression rv", "rewarded 5 rv", "closed rv"), rec.await(5))
        HeliumSdk.load(activity, AdIdentifier(0, "inter"), rec)
        rec.await(6)
        activity.finish()
        HeliumSdk.show(activity, AdIdentifier(0, "inter"))
        // Showing into a finishing activity fails with a message naming instance i1.
        assertEquals("shown inter error 7: The Activity of instance 'i1' is gone", rec.await(7)[6])
    }

    @Test
    fun privacyCallsGateConsentOnGdprAndSetMetaData() {
        start()
        HeliumSdk.setUserHasGivenConsent(true)
        HeliumSdk.setSubjectToGDPR(true)
        // This consent change is the only one logged, because it comes after the user was marked
        // subject to GDPR.
        HeliumSdk.setUserHasGivenConsent(false)
        HeliumSdk.setCCPAConsent(true)
        HeliumSdk.setSubjectToCoppa(true)
        // Keeps only the part of each Helium log message after the IronSource# marker, so just the
        // forwarded SDK calls remain.
        val calls = ShadowLog.getLogsForTag("Helium").mapNotNull { it.msg.split("IronSource#").getOrNull(1) }
        // The earlier consent call, made before the GDPR flag was set, is not forwarded; CCPA
        // consent true becomes do_not_sell false, and COPPA becomes is_child_directed true.
        assertEquals(listOf("setConsent(false)", "setMetaData(\"do_not_sell\", \"false\")", "setMetaData(\"is_child_directed\", \"true\")"), calls)
    }

    @Test
    fun versionInTheBidRequestAndReadinessByInstanceId() {
        RecordingAuction().use {
            startSdk(it.url, keys, placement("inter", "interstitial", "ironsource" to "i1"))
            HeliumSdk.load(activity, AdIdentifier(0, "inter"), rec)
            rec.await(1)
            val partners = it.requests[0].getJSONArray("partners")
            // The partner entry whose id is ironsource carries the adapter's SDK version in the
            // bid request.
            assertEquals("7.3.0", (0 until partners.length()).map(partners::getJSONObject).first { p -> p["partner_id"] == "ironsource" }["version"])
        }
        start()
        val other = Recorder()
        // Cleared so the awaited count starts from zero for the restarted SDK.
        rec.events.clear()
        HeliumSdk.load(activity, AdIdentifier(0, "inter"), rec)
        rec.await(1)
        HeliumSdk.load(activity, AdIdentifier(0, "inter2"), other)
        other.await(1)
        // inter2 loaded i1 last, and showing inter2 plays through to close.
        HeliumSdk.show(activity, AdIdentifier(0, "inter2"))
        assertEquals(listOf("loaded inter2", "shown inter2", "impression inter2", "closed inter2"), other.await(4))
        HeliumSdk.show(activity, AdIdentifier(0, "inter"))
        // After inter2 has shown i1, inter is no longer ready, even though it loaded first.
        assertEquals("shown inter error 7: ironsource ad not ready to show", rec.await(2)[1])
    }

    @Test
    fun loadNeedsAnActivityAndListenersForwardOnlyReadyAds() {
        start()
        val events = mutableListOf<String>()
        val out = object : BasePartnerProxy.PartnerAdapterAdListener {
            override fun onAdapterLoadedAd(ad: Any?, error: HeliumAdError?) { events += "$ad ${error?.message}" }
            override fun onAdapterShowedAd(ad: Any?, error: HeliumAdError?) { events += "shown ${error?.message}" }
            override fun onAdapterClickedAd(ad: Any?, error: HeliumAdError?) { events += "clicked $ad" }
            override fun onAdapterClosedAd(ad: Any?, error: HeliumAdError?) {}
            override fun onAdapterRecordedImpression(ad: Any?, error: HeliumAdError?) {}
            override fun onAdapterRewardedAd(ad: Any?, reward: String?, error: HeliumAdError?) {}
        }
        val adapter = IronSourceAdapter()
        // An application context is refused at once, with a null ad and an error message.
        adapter.load(app, 0, Bid(AdIdentifier(0, "p"), null, "ironsource", "x", true, null, null), out)
        InterstitialAdListener("none", out).onInterstitialAdReady("none")
        // Ready callbacks for an instance the SDK never loaded forward nothing to out.
        RewardedVideoAdListener("none", out).onRewardedVideoAdLoadSuccess("none")
        InterstitialAdListener("x", out).run {
            onInterstitialAdClicked("x")
            // Clicks and show failures pass through, with the IronSource error message as the show
            // error.
            onInterstitialAdShowFailed("x", IronSourceError(520, "gone"))
        }
        RewardedVideoAdListener("x", out).onRewardedVideoAdClicked("x")
        assertEquals(listOf("null Ironsource requires an activity context reference.", "clicked x", "shown gone", "clicked x"), events)
        // readyToShow is false for an ad that is not an instance id string, and for the banner
        // type.
        assertFalse(adapter.readyToShow(0, 42) || adapter.readyToShow(2, "i1"))
    }
}
