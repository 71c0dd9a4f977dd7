/*
 * Drives the AdMob adapter through HeliumSdk, then calls it directly to check its privacy,
 * readiness and invalidation rules. start writes the app id into the application's metadata before
 * starting the SDK. Each assertion on errorLog sees only the latest start, because startSdk clears
 * the log. Interstitial and rewarded shows need an Activity, and the adapter keeps a reference to
 * the shown banner view until that view is invalidated.
 */
package com.chartboost.heliumsdk.admobadapter

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import auction.AuctionServer
import com.chartboost.heliumsdk.*
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.domain.AdIdentifier
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The AdMob adapter's jobs through HeliumSdk on the AdMob and auction stand-ins, then its rules. */
@RunWith(RobolectricTestRunner::class)
class AdMobAdapterTest {
    /**
     * bid_r has no line items, so this held bid is its only fill.
     */
    private val auction = AuctionServer().hold("bid_r", AuctionServer.HeldBid("admob", "unit_r", 1.5, JSONObject()))
    private val url = auction.start()
    private val recorder = Recorder()
    /**
     * Looked up on each use rather than captured, and cast to reach buildAdRequest and bannerView.
     */
    private val adapter get() = HeliumSdk.partnerRegistry!!.partnerProxies.getValue("admob").adapter as AdMobAdapter

    private fun start(appId: String? = "app-1", auctionUrl: String = url) {
        // A null appId leaves the metadata without the application id key; an empty one sets that
        // key to an empty value.
        app.applicationInfo.metaData = Bundle().apply { appId?.let { putString("com.google.android.gms.ads.APPLICATION_ID", it) } }
        startSdk(auctionUrl, JSONObject().put("admob", JSONObject()), placement("inter", "interstitial", "admob" to "unit_i"),
            placement("bid_r", "rewarded"), placement("empty", "interstitial", "admob" to ""), placement("banner", "banner", "admob" to "unit_b"))
        // Runs queued main-looper work so the init result is logged before the assertions.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() = auction.stop()

    @Test
    fun initSucceedsOnlyWhenReadyUnderTheMobileAdsName() {
        start()
        assertTrue(ShadowLog.getLogsForTag("Helium").any { it.msg == "admob initialized" })
        // Empty and missing app ids fail with different messages: NOT_READY for an empty id, and a
        // null status for a missing one.
        start("")
        assertEquals(listOf("admob failed to initialize: Failed to start. Initialization State: NOT_READY. Description: The app id is empty"), errorLog())
        start(null)
        assertEquals(listOf("admob failed to initialize: Failed to start AdMob. Initialization status is null."), errorLog())
    }

    @Test
    fun interstitialAndRewardedLoadAndShowInAnActivity() {
        start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        HeliumSdk.load(app, AdIdentifier(0, "inter"), recorder)
        recorder.await(1)
        HeliumSdk.show(activity, AdIdentifier(0, "inter"))
        HeliumSdk.load(app, AdIdentifier(1, "bid_r"), recorder)
        // Five events: the four from the interstitial plus the rewarded load.
        recorder.await(5)
        HeliumSdk.show(activity, AdIdentifier(1, "bid_r"))
        // The reward is passed through as coins : 10.
        assertEquals(listOf("loaded inter", "shown inter", "impression inter", "closed inter", "loaded bid_r",
            "shown bid_r", "impression bid_r", "rewarded coins : 10 bid_r", "closed bid_r"), recorder.await(9))
    }

    @Test
    fun bannerLoadsShowsVisibleAndClicks() {
        start()
        val banner = HeliumBannerAd(app, "banner", HeliumBannerAd.Size.MEDIUM, recorder)
        HeliumSdk.load(banner)
        recorder.await(1)
        HeliumSdk.show(banner)
        val view = banner.getChildAt(0) as AdView
        recorder.await(3)
        // The same view loading again, as on its own refresh, stays usable.
        view.loadAd(adapter.buildAdRequest())
        shadowOf(Looper.getMainLooper()).idle()
        view.performClick()
        assertEquals(listOf("loaded banner", "shown banner", "impression banner", "clicked banner"), recorder.await(4))
        // Size MEDIUM maps to AdMob's own MEDIUM_RECTANGLE instance.
        assertSame(AdSize.MEDIUM_RECTANGLE, view.adSize)
    }

    @Test
    fun privacyCallsReachTheRequestAndItsConfiguration() {
        start()
        // With no privacy flags set, the request carries no extras.
        assertEquals("AdRequest{}", adapter.buildAdRequest().toString())
        HeliumSdk.setSubjectToGDPR(true)
        HeliumSdk.setUserHasGivenConsent(false)
        HeliumSdk.setCCPAConsent(false)
        HeliumSdk.setSubjectToCoppa(true)
        val extras = adapter.buildAdRequest().toString()
        // GDPR with consent refused adds npa=1, and CCPA consent false gives the string 1YY-.
        assertTrue(extras, extras.contains("npa=1") && extras.contains("IABUSPrivacy_String=1YY-"))
        // COPPA goes to the global MobileAds request configuration, not to the request.
        assertEquals("RequestConfiguration(tagForChildDirectedTreatment=1)", MobileAds.getRequestConfiguration().toString())
    }

    @Test
    fun versionGoesInTheBidRequest() {
        RecordingAuction().use { recording ->
            start(auctionUrl = recording.url)
            HeliumSdk.load(app, AdIdentifier(0, "inter"), recorder)
            recorder.await(1)
            val partners = recording.requests[0].getJSONArray("partners").toString()
            assertTrue(partners, partners.contains("{\"partner_id\":\"admob\",\"version\":\"${MobileAds.getVersionString()}\""))
        }
    }

    @Test
    fun privacyRules() {
        // A fresh adapter outside the SDK, so only these calls set its flags.
        val adapter = AdMobAdapter()
        adapter.setUserConsent(false)
        adapter.setCCPA(true)
        // Consent refused while GDPR is unset adds no npa; only the CCPA string 1YN- from consent
        // true appears.
        assertEquals("AdRequest{AdMobAdapter=Bundle[{IABUSPrivacy_String=1YN-}]}", adapter.buildAdRequest().toString())
        adapter.setGDPR(true)
        adapter.setUserConsent(false)
        // The latest consent wins: true after false leaves npa out.
        adapter.setUserConsent(true)
        assertFalse(adapter.buildAdRequest().toString().contains("npa=1"))
        adapter.setCOPPA(false)
        // The adapter's latest COPPA call overwrites the global configuration.
        assertEquals("RequestConfiguration(tagForChildDirectedTreatment=0)", MobileAds.getRequestConfiguration().toString())
    }

    @Test
    fun showNeedsAnActivityAndNoFillIsALoadError() {
        start()
        HeliumSdk.load(app, AdIdentifier(0, "inter"), recorder)
        recorder.await(1)
        // The application context is not an Activity, so the show fails instead of showing.
        HeliumSdk.show(app, AdIdentifier(0, "inter"))
        HeliumSdk.load(app, AdIdentifier(0, "empty"), recorder)
        assertEquals(listOf("loaded inter", "shown inter error 7: Failed to show ad: Context is not an Activity",
            "loaded empty error 7: No bid won the auction"), recorder.await(3))
    }

    @Test
    fun readyToShowAndInvalidateOfABanner() {
        start()
        val view = AdView(app)
        // An AdView counts as ready even under type 0, while a non-ad object is not ready as a
        // banner.
        assertTrue(adapter.readyToShow(0, view))
        assertFalse(adapter.readyToShow(2, "not an ad"))
        val banner = HeliumBannerAd(app, "banner", HeliumBannerAd.Size.STANDARD, recorder)
        HeliumSdk.load(banner)
        recorder.await(1)
        HeliumSdk.show(banner)
        recorder.await(3)
        val shown = banner.getChildAt(0) as AdView
        // Invalidating a view that is not the shown banner leaves bannerView untouched.
        adapter.invalidate(app, view)
        assertSame(shown, adapter.bannerView?.get())
        adapter.invalidate(app, shown)
        shown.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(adapter.bannerView)
        // After invalidation, the click reaches no listener and bannerView is cleared, so the
        // count stays at three.
        assertEquals(3, recorder.events.size)
    }
}
