package com.chartboost.heliumsdk.impl

import com.chartboost.heliumsdk.HeliumSdk
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.utils.LogController
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.lang.ref.WeakReference

/**
 * A class to handle the refreshing of banners.
 */
internal class HeliumBannerRefresher(
    private val bannerAdRef: WeakReference<HeliumBannerAd>
) {
    /**
     * Counts successful shows of this placement. The refresh callback reloads only once this is
     * above 0.
     */
    private var shownCount = 0
    /**
     * Counts successful loads. The first load is not shown from here; later ones are shown
     * automatically.
     */
    private var loadedCount = 0

    private val refresher: Lazy<AdRefresher>

    init {
        // Lazily create the AdRefresher with the placement's refresh rate, or 30 seconds when none is configured
        refresher = lazy {
            // This runs on the first getRefresher() call, so the placement name and rate are read
            // then, not at construction.
            val placement = getPlacementName()
            // A stored rate of 0 stays 0 and is not replaced by 30. shouldAutoRefresh keeps
            // start() from running in that case.
            val rate = PlacementConfig.refreshRates[placement] ?: 30
            val callback = RefreshCallback {
                if (shownCount > 0) {
                    // The flag is set before HeliumSdk.load so it already applies to the refresh
                    // load. The banner is looked up again because the weak reference may clear in
                    // between.
                    getBannerAd()?.shouldSuppressListeners = true
                    val banner =
                        getBannerAd() ?: return@RefreshCallback LogController.e(
                            "The Helium SDK Banner reference is missing on load"
                        )
                    HeliumSdk.load(banner)
                }
            }

            AdRefresher(rate, 240, 3, callback)
        }
        // Registration happens at construction, so load and show events start arriving
        // immediately.
        EventBus.getDefault().register(this)
    }

    /**
     * Retrieve the AdRefresher, creating it on first use.
     * see [AdRefresher]
     * @return The AdRefresher instance.
     */
    private fun getRefresher(): AdRefresher {
        return refresher.value
    }

    private fun getBannerAd(): HeliumBannerAd? {
        return bannerAdRef.get()
    }

    private fun getPlacementName(): String {
        // Once the banner has been collected, an empty name is returned instead of failing.
        val banner = getBannerAd() ?: return ""
        return banner.placementName
    }

    private fun shouldAutoRefresh(): Boolean {
        val placement = getPlacementName()
        // A placement with no stored rate refreshes at the default rate, while a stored 0 disables
        // refresh. The !! follows a containsKey check on the same key.
        return (!PlacementConfig.refreshRates.containsKey(placement)
                || PlacementConfig.refreshRates[placement]!! > 0)
    }

    /**
     * @param event The [HeliumAdLoadedEvent] event to handle
     */
    @Subscribe
    fun onHeliumAdLoaded(event: HeliumAdLoadedEvent) {
        // Ignore events for other placements
        if (event.adHeader.placementName != getPlacementName()) {
            return
        }
        val error = event.error
        if (error != null) {
            // Count the failure and reschedule if the refresher is active
            getRefresher().onLoadComplete(error.code)
        } else {
            // Reset the failure count and reschedule if the refresher is active
            getRefresher().onLoadComplete(null)
            // Only successful loads are counted.
            loadedCount++
            // If we have already shown the banner, re-show the newly fetched ad
            if (shouldAutoRefresh() && loadedCount > 1) {
                // Reached only from the second successful load onward, so the initial load is
                // never auto-shown.
                val banner =
                    getBannerAd() ?: return LogController.e(
                        "The Helium SDK Banner reference is missing on show"
                    )
                HeliumSdk.show(banner)
            }
        }
    }

    /**
     * @param event The [HeliumAdShownEvent] event to handle
     */
    @Subscribe
    fun onHeliumAdShown(event: HeliumAdShownEvent) {
        // Ignore failed shows and events for other placements.
        if (event.error != null || event.adHeader.placementName != getPlacementName()) {
            return
        }
        // If the banner is shown to the user, start the AdRefresher schedule if configured.
        if (shownCount == 0 && shouldAutoRefresh()) {
            // The refresher is started only on the first successful show. Later shows just raise
            // the count.
            getRefresher().start()
        }
        shownCount++
    }

    /**
     * Cancel auto-refresh as the banner view has been detached from the window
     * @param reset If true, AR will be completely reset. Else, AR keeps the time already viewed and can resume later
     * @see [AdRefresher.cancel]
     */
    fun cancelRefresh(reset: Boolean) {
        getRefresher().cancel(reset)
    }
}
