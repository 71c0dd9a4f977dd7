package com.chartboost.heliumsdk.impl

import android.content.Context
import android.content.SharedPreferences
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.domain.AdIdentifier
import com.chartboost.heliumsdk.domain.PreBidSettings
import com.chartboost.heliumsdk.domain.ProxyBid
import com.chartboost.heliumsdk.utils.LogController
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Collections
import java.util.Timer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.timerTask

/**
 * PlacementRegistry
 *
 * Caches the mediated placements and tracks pending pre-bid batches.
 */
internal open class PlacementRegistry(
    context: Context,
    private val taskRunner: TaskRunner,
    private val partnerRegistry: PartnerRegistry
) {
    val executor: Executor =  Executors.newFixedThreadPool(2)

    private val mediatedBids: MutableList<ProxyBid> =
        Collections.synchronizedList(CopyOnWriteArrayList())
    private val preBidSettings: MutableList<PreBidSettings> = CopyOnWriteArrayList()
    /**
     * Holds at most one pending batch per ad identifier. An entry is removed when its batch is
     * dispatched.
     */
    private val pendingBatches: ConcurrentHashMap<AdIdentifier, BidBatch> = ConcurrentHashMap()

    init {
        EventBus.getDefault().register(this)
    }

    private val prefs: SharedPreferences =
        context.getSharedPreferences(
            "HELIUM_PLACEMENTS_IDENTIFIER",
            Context.MODE_PRIVATE
        )

    @Throws(Throwable::class)
    fun finalize() {
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onPlacementPreloaded(event: PlacementPreloadedEvent) {
        // Events for identifiers with no pending batch, whether already dispatched or timed out,
        // are ignored.
        pendingBatches[event.adHeader.adIdentifier]?.run {
            // The count is lowered for every preload event, whether it succeeded or failed.
            pendingCount.decrementAndGet()

            // On success, every bid whose partner placement name matches is marked loaded. On
            // error, none are.
            event.error ?: bids.filter {
                it.partnerPlacementName == event.adHeader.partnerPlacementName
            }.forEach {
                it.loadSuccess = true
            }

            // The batch is dispatched only when the last preload reports and the timeout has not
            // already closed it. timeOutBatch also returns early once the batch is closed.
            if (pendingCount.get() == 0 && close()) {
                dispatchBatch(this)
            }
        }
    }

    /**
     * Starts a batch of the placement's line items that a registered partner can load, as the
     * identifier's pending batch: each is loaded through its partner's proxy, whose result posts a
     * [PlacementPreloadedEvent], and the batch times out after the config's time-out.
     */
    fun startBatch(
        context: Context,
        adIdentifier: AdIdentifier,
        size: HeliumBannerAd.Size?,
        listener: BidBatchListener
    ) {
        val proxies = partnerRegistry.partnerProxies
        val bids = mediatedBids.filter {
            it.adIdentifier == adIdentifier &&
                proxies[it.partnerName]?.validAdTypes?.contains(adIdentifier.adType) == true
        }.map { it.copy(size) }
        val batch = BidBatch(adIdentifier, bids.toMutableList(), listener)
        if (pendingBatches.putIfAbsent(adIdentifier, batch) != null) {
            batch.timer?.cancel()
            return LogController.d("${adIdentifier.placementName} is already loading")
        }
        if (bids.isEmpty()) {
            return dispatchBatch(batch)
        }
        batch.timer?.schedule(timerTask {
            timeOutBatch(this@PlacementRegistry, batch)
        }, SdkConfig.precacheTimeoutMs)
        for (bid in bids) {
            proxies.getValue(bid.partnerName).load(context, bid) { ad, error ->
                bid.loadTimePartnerEnd = System.currentTimeMillis()
                bid.error = error
                bid.ad = ad
                EventBus.getDefault().post(
                    PlacementPreloadedEvent(
                        AdHeader(adIdentifier, adIdentifier.placementName, bid.partnerPlacementName),
                        error
                    )
                )
            }
        }
    }

    fun dispatchBatch(batch: BidBatch) {
        // The batch is closed first, so neither a later preload event nor timeOutBatch can
        // dispatch it again.
        batch.open = false
        // Cancelling stops any task scheduled on this timer, whichever way the batch closed.
        batch.timer?.run {
            cancel()
            purge()
        }
        batch.timer = null

        batch.iterator().forEach {
            val now: Long = System.currentTimeMillis()
            // Bids with no end time get the dispatch time, and bids that already have one keep it.
            if (it.loadTimePartnerEnd == 0L) {
                it.loadTimePartnerEnd = now
            }
        }

        // The batch is removed before the listener runs, so later preload events for this
        // identifier find nothing.
        pendingBatches.remove(batch.adIdentifier)

        // The listener runs on the calling thread before the bid task is queued.
        batch.listener.dispatch(batch.adIdentifier, batch)

        // Run the bid task on the task runner's executor
        taskRunner.executor.execute(
            TaskRunner.BidTask(
                BidLoader(
                    batch,
                    object : BidRequest.BidRequestListener {
                        override fun onBidResponse(request: BidRequest, response: BidResponse) {
                            // no-op
                        }

                        override fun onBidError(request: BidRequest, json: JSONObject) {
                            // no-op
                        }
                    }
                )
            )
        )
    }

    class BidBatch(
        val adIdentifier: AdIdentifier,
        bids: List<ProxyBid>,
        val listener: BidBatchListener
    ) : Iterable<ProxyBid> {

        override fun iterator() = bids.iterator()

        val bids: MutableList<ProxyBid> = Collections.synchronizedList(bids)

        /**
         * Starts at the bid count and drops by one per preload event. For example, 3 bids need 3
         * events to reach 0.
         */
        val pendingCount: AtomicInteger = AtomicInteger(bids.count())

        /**
         * Creating a java.util.Timer starts its background thread at once. The timer is set to
         * null after being cancelled on completion.
         */
        var timer: Timer? = Timer()

        /**
         * Stays true until the batch is dispatched or timed out.
         */
        var open = true

        /** Closes the batch under its lock; true only for the one caller that closed it. */
        fun close(): Boolean = synchronized(this) { open.also { open = false } }
    }

    interface BidBatchListener {
        fun dispatch(adIdentifier: AdIdentifier, batch: BidBatch)
    }

    companion object {
        fun timeOutBatch(registry: PlacementRegistry, batch: BidBatch) {
            // The batch expired after the allowed waiting time.
            // Time out any pending bids still in the batch

            // Closed before the loop, so onPlacementPreloaded no longer dispatches this batch.
            if (!batch.close()) return

            batch
                .iterator()
                .forEach {
                    val now: Long = System.currentTimeMillis()
                    if (it.loadTimePartnerEnd == 0L) {
                        it.loadTimePartnerEnd = now
                        // Only bids with no end time and no earlier error get the timeout error,
                        // so existing errors are kept.
                        if (it.error == null) {
                            it.error = HeliumAdError(
                                "Pre-Caching Timed out",
                                7
                            )
                        }
                    }
                }

            // Every end time is set by now, so dispatchBatch stamps none of them again.
            registry.dispatchBatch(batch)
        }

        @Suppress("NestedBlockDepth")
        fun parseMediatedPlacements(registry: PlacementRegistry, json: JSONObject) {
            // The bids and pre-bid settings are cleared before parsing, so a payload that fails
            // to parse leaves none.
            registry.mediatedBids.clear()
            registry.preBidSettings.clear()
            val editor = registry.prefs.edit()
            // The raw payload is saved before it is validated, so an invalid payload is stored
            // too. apply() writes asynchronously.
            editor.putString("HELIUM_PLACEMENTS_IDENTIFIER", json.toString())
            editor.apply()
            try {
                // Save the company ID
                SdkConfig.companyId = json.getString("company_id")

                // Pull the ad placement array
                val placementsArr: JSONArray =
                    json.get("placements") as JSONArray

                // Iterate through the ad placements
                for (b in 0 until placementsArr.length()) {
                    // A non-object element throws ClassCastException, which the JSONException
                    // handler does not catch.
                    val placementObj: JSONObject = placementsArr.get(b) as JSONObject

                    // Retrieve the helium placement name
                    val placementName =
                        placementObj.getString("helium_placement")

                    // Retrieve the auto refresh rate for a given placement; 0 disables it, others are kept within 10..240
                    val rate = placementObj.optInt("auto_refresh_rate")
                    // A missing key reads as 0 and disables refresh. For example, 5 becomes 10,
                    // 300 becomes 240, 60 stays 60, and -5 becomes 10.
                    when {
                        rate == 0 -> {
                            PlacementConfig.refreshRates[placementName] = 0
                        }
                        rate < 10 -> {
                            PlacementConfig.refreshRates[placementName] = 10
                        }
                        rate > 240 -> {
                            PlacementConfig.refreshRates[placementName] = 240
                        }
                        else -> {
                            PlacementConfig.refreshRates[placementName] = rate
                        }
                    }

                    val placementType =
                        when (val type = placementObj.getString("type")) {
                            "interstitial" -> 0
                            "rewarded" -> 1
                            "banner" -> 2
                            else -> {
                                LogController.e("Unsupported Ad format: $type")
                                // Only this placement is skipped; later ones are still parsed.
                                continue
                            }
                        }

                    val adIdentifier = AdIdentifier(placementType, placementName)

                    // Create a list of pre-bid settings for the given ad placement
                    val prebid = placementObj.optJSONArray("prebid")

                    // Prebid is optional. A missing width or height reads as 0.
                    if (prebid != null) {
                        for (c in 0 until prebid.length()) {
                            val prebidObj = prebid.getJSONObject(c)
                            val partnerId =
                                prebidObj.getString("partner_id")
                            val partnerPlacement =
                                prebidObj.getString("partner_placement")
                            val width = prebidObj.optInt("width")
                            val height = prebidObj.optInt("height")

                            val bidSettings = PreBidSettings(
                                partnerId,
                                adIdentifier,
                                width,
                                height,
                                partnerPlacement
                            )
                            registry.preBidSettings.add(bidSettings)
                        }
                    }

                    // Each batch is a bucket of line items sharing the same priority
                    val buckets: JSONArray? =
                        placementObj.optJSONArray("batches")

                    // Iterate through batches for the given ad placement
                    if (buckets != null) {
                        for (t in 0 until buckets.length()) {
                            val bucket: JSONObject = buckets.get(t) as JSONObject
                            val batchPriority: Int =
                                bucket.getInt("priority")

                            val lineItemsArr = bucket.getJSONArray("line_items")

                            // Iterate through line items for the current batch
                            for (i in 0 until lineItemsArr.length()) {
                                val lineItem: JSONObject = lineItemsArr.get(i) as JSONObject
                                val partnerName = lineItem.getString("partner_id")
                                val partnerPlacementName =
                                    lineItem.getString("partner_placement")

                                val lineItemId =
                                    lineItem.getString("line_item_id")
                                val lineItemPriority =
                                    lineItem.getInt("priority")

                                val partnerDetails =
                                    lineItem.optJSONObject("partner_details")

                                registry.mediatedBids.add(
                                    ProxyBid(
                                        adIdentifier,
                                        null,
                                        partnerName,
                                        partnerPlacementName,
                                        lineItemId,
                                        batchPriority,
                                        lineItemPriority,
                                        partnerDetails
                                    )
                                )
                            }
                        }
                    }
                }
                // Start pre-bidding on the partners that support the placement's ad type
                LogController.d("Mediated placements parsed: ${registry.mediatedBids}")
                // Pre-bid starts only after every placement has parsed, and any JSONException
                // skips it entirely.
                for (setting in registry.preBidSettings) {
                    val adapter = registry.partnerRegistry.partnerProxies[setting.partnerName]
                    // Settings for partners that are not registered, or whose adapter lacks the ad
                    // type, are skipped silently.
                    if (adapter != null &&
                        adapter.validAdTypes.contains(setting.adIdentifier.adType)
                    ) {
                        adapter.preBid(setting)
                    }
                }
            } catch (e: JSONException) {
                // If there was an error parsing the Helium payload, log the error
                LogController.e("Mediated placements' info not valid: ${e.message}")
            }
        }
    }
}
