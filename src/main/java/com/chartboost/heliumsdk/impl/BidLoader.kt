/*
 * Runs one batch's auction round trip. load blocks on the HTTP post in its calling thread and
 * turns any failure into an error object, then moves to the main looper to inform the listener and
 * pick the winner. A mediated winner must be one of the batch's line items that already loaded; a
 * programmatic winner is loaded now through its partner's proxy. Every path ends in finish, which
 * stores a full success in HeliumSdk.winners and always posts exactly one HeliumAdLoadedEvent.
 */
package com.chartboost.heliumsdk.impl

import android.os.Handler
import android.os.Looper
import com.chartboost.heliumsdk.HeliumSdk
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.utils.LogController
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * The bid task of a dispatched batch: sends its [BidRequest] to the auction endpoint and, on the
 * main looper, hands the answer to [listener], then loads the winner where it is a programmatic
 * bid and posts the placement's [HeliumAdLoadedEvent].
 */
internal class BidLoader(
    private val batch: PlacementRegistry.BidBatch,
    private val listener: BidRequest.BidRequestListener
) {
    private val adIdentifier = batch.adIdentifier

    fun load() {
        val request = BidRequest(batch, HeliumSdk.partnerRegistry)
        val json = try {
            // A missing auction_url throws into the catch and so ends as an auction failure.
            post(SdkConfig.auctionUrl ?: throw IllegalStateException("No auction_url"), request.json)
        } catch (e: Exception) {
            JSONObject().put("error", e.toString())
        }
        Handler(Looper.getMainLooper()).post {
            // A server answer with a top-level error key also takes the failure path, with code 7.
            if (json.has("error")) {
                listener.onBidError(request, json)
                finish(null, null, HeliumAdError("Auction failed: ${json.opt("error")}", 7))
            } else {
                val response = BidResponse(json)
                listener.onBidResponse(request, response)
                loadWinner(response)
            }
        }
    }

    private fun loadWinner(response: BidResponse) {
        // A line item winner takes precedence over any partner fields; it counts only if it loaded
        // and holds an ad.
        response.lineItemId?.let { id ->
            val bid = batch.bids.firstOrNull { it.lineItemId == id && it.loadSuccess }
            return finish(bid, bid?.ad, if (bid?.ad == null) HeliumAdError("Line item $id not loaded", 7) else null)
        }
        val partner = response.partnerId?.let { HeliumSdk.partnerRegistry?.partnerProxies?.get(it) }
        val request = HeliumSdk.requestFor(adIdentifier)
        // The request recorded by HeliumSdk.load supplies the context and banner size; without it,
        // e.g. after a restart, there is nothing to load for.
        if (partner == null || response.partnerPlacement.isNullOrEmpty() || request == null) {
            return finish(null, null, HeliumAdError("No bid won the auction", 7))
        }
        val bid = Bid(
            adIdentifier, request.banner?.size, partner.partnerId,
            response.partnerPlacement, false, response.bid, null
        )
        // An adapter error wins; a null ad without one becomes code 7.
        partner.load(request.context, bid) { ad, error ->
            finish(bid, ad, error ?: if (ad == null) HeliumAdError("No ad loaded", 7) else null)
        }
    }

    private fun finish(bid: Bid?, ad: Any?, error: HeliumAdError?) {
        if (error == null && bid != null && ad != null) {
            // Replaces any earlier unshown winner of the same identifier.
            HeliumSdk.winners[adIdentifier] = bid to ad
        } else {
            LogController.e("${adIdentifier.placementName} failed to load: ${error?.message}")
        }
        EventBus.getDefault().post(
            HeliumAdLoadedEvent(
                AdHeader(adIdentifier, adIdentifier.placementName, bid?.partnerPlacementName ?: ""),
                error
            )
        )
    }

    private fun post(url: String, body: JSONObject): JSONObject {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.connectTimeout = TIMEOUT_MS
        connection.readTimeout = TIMEOUT_MS
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        // Bodies of error statuses are parsed too; a body that is not JSON throws, which load
        // turns into an error object.
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return JSONObject(stream.bufferedReader().use { it.readText() })
    }

    private companion object {
        /**
         * Applies to connecting and to reading separately.
         */
        const val TIMEOUT_MS = 10_000
    }
}
