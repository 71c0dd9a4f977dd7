/*
 * Process-wide settings that HeliumSdk.start writes and the bid path reads; each start overwrites
 * the auction URL and the timeout.
 */
package com.chartboost.heliumsdk.impl

/**
 * Settings that HeliumSdk.start takes from its config.
 */
internal object SdkConfig {
    /**
     * Sent as company_id in every bid request, and left out while null.
     */
    var companyId: String? = null
    /** The auction endpoint that bid requests go to: "auction_url". */
    var auctionUrl: String? = null
    /** How long a batch waits for its preloads before it times out: "precache_timeout_ms". */
    var precacheTimeoutMs: Long = 10_000
}

/**
 * Per-placement settings parsed from the config.
 */
internal object PlacementConfig {
    /** Auto-refresh rates in seconds, by placement name; 0 disables refresh. */
    val refreshRates: MutableMap<String, Int> = java.util.concurrent.ConcurrentHashMap()
}
