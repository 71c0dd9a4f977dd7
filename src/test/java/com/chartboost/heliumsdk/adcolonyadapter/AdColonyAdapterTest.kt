/*
 * Checks the AdColony adapter through the SDK. Set-up failures show up in the error log, and the
 * bid request carries the adapter's signals, version and line-item state. A programmatic banner
 * loads from bid markup and attaches its view only on show.
 */
package com.chartboost.heliumsdk.adcolonyadapter

import auction.AuctionServer
import com.adcolony.sdk.AdColonyAdView
import com.chartboost.heliumsdk.HeliumSdk
import com.chartboost.heliumsdk.RecordingAuction
import com.chartboost.heliumsdk.Recorder
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.app
import com.chartboost.heliumsdk.await
import com.chartboost.heliumsdk.domain.AdIdentifier
import com.chartboost.heliumsdk.errorLog
import com.chartboost.heliumsdk.idleUntil
import com.chartboost.heliumsdk.placement
import com.chartboost.heliumsdk.startSdk
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The AdColony adapter's rules, through HeliumSdk on its stand-in. */
@RunWith(RobolectricTestRunner::class)
class AdColonyAdapterTest {
    /**
     * The zone list goes in as a raw string, so a malformed one can be tested; a null app id
     * leaves the key out.
     */
    private fun credentials(appId: String?, zones: String) =
        JSONObject().put("adcolony", JSONObject().put("adc_app_id", appId).put("adc_zone_ids", zones))

    @Test
    fun setUpFailsWithoutAnAppIdOrWithAMalformedZoneList() {
        // No auction URL is needed because only set-up is checked.
        startSdk("", credentials(null, "[]"))
        assertTrue(errorLog().contains("adcolony failed to initialize: AdColony setUp failed. Missing appID"))
        startSdk("", credentials("app", "[oops"))
        assertTrue(errorLog().contains("adcolony failed to initialize: AdColony setUp failed: Failed to set Zones."))
    }

    @Test
    fun theBidRequestCarriesTheSignalsAndVersionAndARewardedLoadNeedsARewardedZone() = RecordingAuction().use { auction ->
        startSdk(auction.url, credentials("app2", "[\"zone_r\"]"), placement("rw", "rewarded", "adcolony" to "zone_x"))
        HeliumSdk.load(app, AdIdentifier(1, "rw"), Recorder())
        idleUntil { auction.requests.isNotEmpty() }
        val request = auction.requests.single()
        // That rewarded line item reaches the auction marked as not loaded.
        assertFalse(request.getJSONArray("line_items").getJSONObject(0).getBoolean("loaded"))
        val partner = request.getJSONArray("partners").getJSONObject(0)
        assertEquals("4.8.0", partner.getString("version"))
        // The signals begin with the app id from the credentials.
        assertTrue(partner.getJSONObject("bidder_constants").getString("adc_data").startsWith("adc:app2:1"))
    }

    @Test
    fun aProgrammaticBannerLoadsFromItsMarkupAndShows() {
        val auction = AuctionServer().hold("bid_banner", AuctionServer.HeldBid("adcolony", "zone_b", 1.0, JSONObject().put("adm", "adm-b")))
        // The placement has no line items, so the held bid with markup adm-b is what loads.
        startSdk(auction.start(), credentials("app", "[]"), placement("bid_banner", "banner"))
        val recorder = Recorder()
        val banner = HeliumBannerAd(app, "bid_banner", HeliumBannerAd.Size.MEDIUM, recorder)
        HeliumSdk.load(banner)
        recorder.await(1)
        // Loading alone attaches no view; the banner's child appears on show.
        assertEquals(0, banner.childCount)
        HeliumSdk.show(banner)
        assertEquals(listOf("loaded bid_banner", "shown bid_banner", "impression bid_banner"), recorder.await(3))
        assertTrue(banner.getChildAt(0) is AdColonyAdView)
        auction.stop()
    }
}
