/*
 * A FrameLayout for one banner placement: the SDK reads its placement name, size and listener when
 * loading, and HeliumSdk.show swaps the partner's view in and tracks it in shownAd.
 */
package com.chartboost.heliumsdk.ad

import android.content.Context
import android.widget.FrameLayout
import com.chartboost.heliumsdk.impl.HeliumBannerRefresher
import java.lang.ref.WeakReference

/**
 * A banner placement's view. HeliumSdk.load(banner) fetches its ad, HeliumSdk.show(banner) puts
 * the winning partner's view into it, and it refreshes itself while attached.
 */
class HeliumBannerAd(
    context: Context,
    val placementName: String,
    val size: Size,
    val listener: HeliumAdListener
) : FrameLayout(context) {

    enum class Size { STANDARD, MEDIUM, LEADERBOARD }

    /** Set for refresh loads, whose results the listener does not hear. */
    var shouldSuppressListeners = false

    /** The partner ad shown now, invalidated when another replaces it. */
    internal var shownAd: Pair<com.chartboost.heliumsdk.domain.Bid, Any>? = null

    /**
     * The refresher holds the banner only weakly, so it does not keep the view reachable by
     * itself.
     */
    private val refresher = HeliumBannerRefresher(WeakReference(this))

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Leaving the window cancels the pending refresh.
        refresher.cancelRefresh(false)
    }
}
