/*
 * Tests placement parsing, bid batches and AdRefresher timing on their own, without going through
 * HeliumSdk. registry() builds a fresh PlacementRegistry, takes it off the default EventBus so
 * posted events miss it unless a test registers it again, and parses the given placements under a
 * fixed company id. Parsed refresh rates land in the shared PlacementConfig.refreshRates map. The
 * refresher tests step the Robolectric main looper by whole seconds, so every timer fires at a
 * known moment.
 */
package com.chartboost.heliumsdk.impl

import android.os.Looper
import com.chartboost.heliumsdk.RecordingAuction
import com.chartboost.heliumsdk.app
import com.chartboost.heliumsdk.errorLog
import com.chartboost.heliumsdk.idleUntil
import com.chartboost.heliumsdk.placement
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.domain.AdIdentifier
import com.chartboost.heliumsdk.domain.ProxyBid
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** The rules that loads, batches and refreshes rest on. */
@RunWith(RobolectricTestRunner::class)
class PlacementRulesTest {
    private val id = AdIdentifier(0, "inter")
    private var dispatched = 0
    /**
     * Counts dispatches, so a test can check that a batch is handed on exactly once.
     */
    private val listener = object : PlacementRegistry.BidBatchListener {
        override fun dispatch(adIdentifier: AdIdentifier, batch: PlacementRegistry.BidBatch) {
            dispatched++
        }
    }

    private fun registry(vararg placements: JSONObject) = PlacementRegistry(app, TaskRunner(), PartnerRegistry()).also {
        // The constructor registers on the default bus, which would let events from other tests
        // reach this registry.
        EventBus.getDefault().unregister(it)
        PlacementRegistry.parseMediatedPlacements(it, JSONObject().put("company_id", "c").put("placements", JSONArray(placements.toList())))
    }

    private fun bid(zone: String) = ProxyBid(id, null, "adcolony", zone, zone, 1, 1, null)

    @Test
    fun refreshRatesAreClampedAndZeroDisables() {
        // Rates of 5, 300, 0 and 60 seconds trace to 10, 240, 0 and 60: values are clamped into
        // 10..240, and 0 stays 0 to turn refresh off.
        registry(*listOf(5, 300, 0, 60).map { placement("r$it", "banner", refresh = it) }.toTypedArray())
        assertEquals(listOf(10, 240, 0, 60), listOf("r5", "r300", "r0", "r60").map { PlacementConfig.refreshRates[it] })
    }

    @Test
    fun anUnsupportedTypeSkipsOnlyItsPlacement() {
        ShadowLog.clear()
        // The native placement is rejected with a logged error, and the interstitial after it is
        // still parsed.
        registry(placement("native", "native"), placement("after", "interstitial"))
        assertTrue(errorLog().contains("Unsupported Ad format: native"))
        assertEquals(0, PlacementConfig.refreshRates["after"])
    }

    @Test
    fun aBatchIsDispatchedOnceAfterItsLastPreloadAndIgnoresOtherIdentifiers() = RecordingAuction().use { auction ->
        SdkConfig.auctionUrl = auction.url
        // AdColony's SDK is set up first, as HeliumSdk.start does with its credentials.
        PartnerRegistry().partnerProxies.getValue("adcolony").setUp(app, hashMapOf("adc_app_id" to "app", "adc_zone_ids" to "[]"))
        // Two AdColony line items, z1 and z2, make up one batch.
        val registry = registry(placement("inter", "interstitial", "adcolony" to "z1", "adcolony" to "z2"))
        // Registered again here so the preload events below reach this registry.
        EventBus.getDefault().register(registry)
        registry.startBatch(app, id, null, listener)
        repeat(2) {
            // The event is posted twice, and its identifier differs in type from the batch's id,
            // so duplicate and foreign events both go through the handler.
            EventBus.getDefault().post(PlacementPreloadedEvent(AdHeader(AdIdentifier(1, "inter"), "inter", "z1"), null))
        }
        // Nothing is dispatched while the events are only posted; the dispatch waits on the
        // batch's later work.
        assertEquals(0, dispatched)
        idleUntil { auction.requests.isNotEmpty() }
        // The dispatch is posted to the main looper, so it runs only once the looper is idled
        // after the auction request arrives.
        shadowOf(Looper.getMainLooper()).idle()
        EventBus.getDefault().unregister(registry)
        assertEquals(1, dispatched)
        val items = auction.requests.single().getJSONArray("line_items")
        // Both line items are reported as loaded in the one auction request the batch produced.
        assertTrue(items.getJSONObject(0).getBoolean("loaded") && items.getJSONObject(1).getBoolean("loaded"))
    }

    @Test
    fun aTimeOutMarksOnlyUnendedBidsAndDispatchesOnce() {
        val registry = registry()
        // failed has ended with error code 3, ended has ended cleanly, and pending has no end
        // time.
        val failed = bid("failed").apply { loadTimePartnerEnd = 1; error = HeliumAdError("failed", 3) }
        val ended = bid("ended").apply { loadTimePartnerEnd = 1 }
        val pending = bid("pending")
        val batch = PlacementRegistry.BidBatch(id, mutableListOf(failed, ended, pending), listener)
        // Timing out twice must still dispatch once.
        repeat(2) { PlacementRegistry.timeOutBatch(registry, batch) }
        assertEquals(1, dispatched)
        assertEquals(3, failed.error?.code)
        assertNull(ended.error)
        // Only the bid without an end time gets the timeout error, and it is given an end time as
        // well.
        assertEquals("Pre-Caching Timed out" to 7, pending.error?.let { it.message to it.code })
        assertTrue(pending.loadTimePartnerEnd > 0)
        // The batch's timer is cleared once it has timed out.
        assertNull(batch.timer)
    }

    @Test
    fun failedLoadsBackOffUpTo240SecondsAndASuccessResetsTheWait() {
        var calls = 0
        val refresher = AdRefresher(100, 240, 3, RefreshCallback { calls++ })
        val looper = shadowOf(Looper.getMainLooper())
        // Moves the main looper's clock forward, running every timer due within that span.
        fun waitFor(seconds: Long) = looper.idleFor(Duration.ofSeconds(seconds))
        refresher.start()
        // The first refresh fires after the 100 second base wait.
        waitFor(100)
        assertEquals(1, calls)
        // A failed load doubles the wait: 100 becomes 200, so nothing fires at 199 seconds and the
        // call comes at 200.
        refresher.onLoadComplete(7)
        waitFor(199)
        assertEquals(1, calls)
        waitFor(1)
        assertEquals(2, calls)
        // A second failure would double to 400, but the wait is capped at 240.
        refresher.onLoadComplete(7)
        waitFor(240)
        assertEquals(3, calls)
        // A success (no error code) resets the wait to the 100 second base.
        refresher.onLoadComplete(null)
        waitFor(100)
        assertEquals(4, calls)
    }

    @Test
    fun cancelKeepsTheTimeWaitedUnlessReset() {
        var calls = 0
        val refresher = AdRefresher(100, 240, 3, RefreshCallback { calls++ })
        val looper = shadowOf(Looper.getMainLooper())
        refresher.start()
        looper.idleFor(Duration.ofSeconds(60))
        // cancel(false) stops the timer but keeps the 60 seconds already waited.
        refresher.cancel(false)
        looper.idleFor(Duration.ofSeconds(100))
        assertEquals(0, calls)
        // Restarting needs only the remaining 40 seconds of the 100.
        refresher.start()
        looper.idleFor(Duration.ofSeconds(40))
        assertEquals(1, calls)
        refresher.onLoadComplete(null)
        looper.idleFor(Duration.ofSeconds(60))
        // cancel(true) throws away the 60 seconds waited since the last success, so the next start
        // waits a full 100.
        refresher.cancel(true)
        refresher.start()
        looper.idleFor(Duration.ofSeconds(99))
        assertEquals(1, calls)
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(2, calls)
    }
}
