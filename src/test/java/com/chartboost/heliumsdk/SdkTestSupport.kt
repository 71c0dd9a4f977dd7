/*
 * Shared test plumbing. startSdk builds a config from placement JSON and starts HeliumSdk,
 * Recorder turns listener callbacks into text lines, and idleUntil and await poll the main looper
 * until enough events arrive. RecordingAuction is a minimal HTTP endpoint that captures each bid
 * request body and always answers an empty JSON object.
 */
package com.chartboost.heliumsdk

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import android.app.Application
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.ad.HeliumAdListener
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/** Test helpers shared by the SDK's and the adapters' tests. */
val app: Application get() = RuntimeEnvironment.getApplication()

/** Records what an app's listener hears, one line an event. */
class Recorder : HeliumAdListener {
    // A thread-safe list, so the polling loop can read it while callbacks add to it.
    val events = CopyOnWriteArrayList<String>()
    private fun add(event: String, placement: String, error: HeliumAdError?) {
        // For example, a failed load of the placement empty becomes loaded empty error 7: No bid
        // won the auction. Without an error, only the event and the placement remain.
        events += "$event $placement" + (error?.let { " error ${it.code}: ${it.message}" } ?: "")
    }
    override fun onAdLoaded(placementName: String, error: HeliumAdError?) = add("loaded", placementName, error)
    override fun onAdShown(placementName: String, error: HeliumAdError?) = add("shown", placementName, error)
    override fun onAdClicked(placementName: String) = add("clicked", placementName, null)
    override fun onAdImpression(placementName: String) = add("impression", placementName, null)
    override fun onAdRewarded(placementName: String, reward: String?, error: HeliumAdError?) =
        add("rewarded $reward", placementName, error)
    override fun onAdClosed(placementName: String, error: HeliumAdError?) = add("closed", placementName, error)
}

/** Runs the main looper until [done], while the auction answers on its own thread. */
fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    // Each pass runs pending main-looper tasks, then sleeps 5 ms to give the auction's server
    // thread time to answer. Once timeoutMs has passed, the check fails with timed out.
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/** Waits for [count] events, then returns them all. */
fun Recorder.await(count: Int): List<String> {
    idleUntil { events.size >= count }
    // One more idle runs tasks posted by the last callback before the list is copied.
    shadowOf(Looper.getMainLooper()).idle()
    return events.toList()
}

/** A placement of the config, with one batch of line items (partner id to partner placement). */
fun placement(name: String, type: String, vararg lineItems: Pair<String, String>, refresh: Int? = null, prebid: JSONArray? = null) =
    JSONObject().put("helium_placement", name).put("type", type).put("auto_refresh_rate", refresh)
        .put("prebid", prebid)
        .put("batches", JSONArray().put(JSONObject().put("priority", 1).put("line_items", JSONArray().apply {
            // Each line item gets the id name-index and the priority index. For example, placement
            // inter with adcolony to zone_i gives line item inter-0 with priority 0.
            lineItems.forEachIndexed { i, (partner, partnerPlacement) ->
                put(JSONObject().put("partner_id", partner).put("partner_placement", partnerPlacement)
                    .put("line_item_id", "$name-$i").put("priority", i))
            }
        })))

/** Starts the SDK with the given auction, credentials (partner id to keys) and placements. */
fun startSdk(auctionUrl: String, credentials: JSONObject, vararg placements: JSONObject) {
    // Clears captured logs first, so errorLog shows only the lines from this start.
    ShadowLog.clear()
    HeliumSdk.start(app, JSONObject().put("company_id", "company").put("auction_url", auctionUrl)
        .put("precache_timeout_ms", 2000).put("credentials", credentials).put("placements", JSONArray(placements.toList())))
}

/** The SDK's error log lines. */
fun errorLog(): List<String> = ShadowLog.getLogsForTag("Helium").filter { it.type == android.util.Log.ERROR }.map { it.msg }

/** An auction that answers no fill and keeps the bid requests it was sent. */
class RecordingAuction : AutoCloseable {
    val requests = CopyOnWriteArrayList<JSONObject>()
    /**
     * Port 0 lets the system pick a free loopback port, which is read back into url.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/auction") { exchange ->
            requests += JSONObject(String(exchange.requestBody.readAllBytes()))
            // A content length of 2 matches the two bytes of the empty JSON object.
            exchange.sendResponseHeaders(200, 2)
            exchange.responseBody.use { it.write("{}".toByteArray()) }
        }
        start()
    }
    val url = "http://127.0.0.1:${server.address.port}/auction"
    override fun close() = server.stop(0)
}
