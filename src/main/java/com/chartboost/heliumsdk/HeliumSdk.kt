/*
 * Holds the SDK's process-wide state and routes an app's calls. start builds fresh partner and
 * placement registries from the config; load records who asked and starts the placement's batch;
 * the result comes back as a HeliumAdLoadedEvent that onHeliumAdLoaded hands to that caller's
 * listener. A successful load leaves its bid and ad in winners, which show removes and passes to
 * the partner's proxy. start must run first: before it, load fails at once, show finds no winner,
 * and the consent setters reach no adapter.
 */
package com.chartboost.heliumsdk

import android.content.Context
import android.view.View
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.ad.HeliumAdListener
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.domain.AdIdentifier
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.impl.AdHeader
import com.chartboost.heliumsdk.impl.HeliumAdLoadedEvent
import com.chartboost.heliumsdk.impl.HeliumAdShownEvent
import com.chartboost.heliumsdk.impl.PartnerRegistry
import com.chartboost.heliumsdk.impl.PlacementRegistry
import com.chartboost.heliumsdk.impl.SdkConfig
import com.chartboost.heliumsdk.impl.TaskRunner
import com.chartboost.heliumsdk.utils.LogController
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The SDK's entry point for an app: start it with its config, then load and show placements.
 * Ad types: 0 interstitial, 1 rewarded, 2 banner.
 */
object HeliumSdk {
    private var context: Context? = null
    internal var partnerRegistry: PartnerRegistry? = null
    private var placementRegistry: PlacementRegistry? = null

    /** What a load was asked with. */
    internal class Request(val context: Context, val listener: HeliumAdListener, val banner: HeliumBannerAd?)

    /**
     * Keyed by identifier, so a second load of the same placement and type replaces the first
     * request, and later callbacks go to the newest listener.
     */
    private val requests = ConcurrentHashMap<AdIdentifier, Request>()

    /** Each placement's loaded winner: its bid and the partner's ad. */
    internal val winners = ConcurrentHashMap<AdIdentifier, Pair<Bid, Any>>()

    /**
     * Registers on first use of the object, so onHeliumAdLoaded receives every HeliumAdLoadedEvent
     * posted to the default bus.
     */
    init {
        EventBus.getDefault().register(this)
    }

    fun getContext(): Context? = context

    /**
     * Starts the SDK: `auction_url`, `precache_timeout_ms`, `credentials` (each partner's keys
     * under its partner id), and the placements that PlacementRegistry parses.
     */
    fun start(context: Context, config: JSONObject) {
        // The application context outlives the activity passed in; getContext hands it to partner
        // pre-bids.
        this.context = context.applicationContext
        // A restart drops pending requests and loaded winners, so ads loaded before it can no
        // longer be shown.
        requests.clear()
        winners.clear()
        SdkConfig.auctionUrl = config.optString("auction_url").ifEmpty { null }
        SdkConfig.precacheTimeoutMs = config.optLong("precache_timeout_ms", 10_000)
        val partners = PartnerRegistry()
        partnerRegistry = partners
        // The replaced placement registry is taken off the bus so it stops receiving events.
        placementRegistry?.let { EventBus.getDefault().unregister(it) }
        val placements = PlacementRegistry(context, TaskRunner(), partners)
        placementRegistry = placements
        val credentials = config.optJSONObject("credentials") ?: JSONObject()
        for ((partnerId, proxy) in partners.partnerProxies) {
            // Partners without a credentials object are skipped and never set up; each key's value
            // is read as a string, so an object with two keys becomes a two-entry map.
            val keys = credentials.optJSONObject(partnerId) ?: continue
            proxy.setUp(context, keys.keys().asSequence().associateWithTo(HashMap()) { keys.getString(it) })
        }
        // Placements are parsed last, after every partner has been handed its credentials.
        PlacementRegistry.parseMediatedPlacements(placements, config)
    }

    /** Loads a banner; its listener hears the result. */
    fun load(banner: HeliumBannerAd) =
        load(banner.context, AdIdentifier(2, banner.placementName), banner.listener, banner)

    /** Loads an interstitial (0) or rewarded (1) placement. */
    fun load(context: Context, adIdentifier: AdIdentifier, listener: HeliumAdListener) =
        load(context, adIdentifier, listener, null)

    private fun load(context: Context, adIdentifier: AdIdentifier, listener: HeliumAdListener, banner: HeliumBannerAd?) {
        // Before start there is no registry, so the listener hears a load failure with code 1 at
        // once and nothing is recorded.
        val registry = placementRegistry
            ?: return listener.onAdLoaded(adIdentifier.placementName, HeliumAdError("Helium SDK not started", 1))
        requests[adIdentifier] = Request(context, listener, banner)
        // The batch listener only logs; the load result reaches the app later through
        // onHeliumAdLoaded.
        registry.startBatch(context, adIdentifier, banner?.size, object : PlacementRegistry.BidBatchListener {
            override fun dispatch(adIdentifier: AdIdentifier, batch: PlacementRegistry.BidBatch) {
                LogController.d("${adIdentifier.placementName} batch dispatched: ${batch.bids}")
            }
        })
    }

    /** Shows a banner's loaded ad in it, replacing the one it showed. */
    fun show(banner: HeliumBannerAd) {
        // takeWinner removes the winner first, so each loaded ad serves one show attempt.
        val (bid, ad) = takeWinner(AdIdentifier(2, banner.placementName)) ?: return
        val proxy = partnerRegistry?.partnerProxies?.get(bid.partnerName) ?: return
        if (proxy.show(banner.context, bid, ad)) {
            banner.removeAllViews()
            if (ad is View) banner.addView(ad)
            // The previous ad is invalidated only after the new one is in the view, and only when
            // the show succeeded.
            banner.shownAd?.let { (old, oldAd) ->
                partnerRegistry?.partnerProxies?.get(old.partnerName)?.adapter?.invalidate(banner.context, oldAd)
            }
            banner.shownAd = bid to ad
        }
    }

    /** Shows an interstitial or rewarded placement's loaded ad. */
    fun show(context: Context, adIdentifier: AdIdentifier) {
        val (bid, ad) = takeWinner(adIdentifier) ?: return
        partnerRegistry?.partnerProxies?.get(bid.partnerName)?.show(context, bid, ad)
    }

    /**
     * With no winner, the app hears onAdShown with error code 7 and a shown event is posted.
     */
    private fun takeWinner(adIdentifier: AdIdentifier): Pair<Bid, Any>? =
        winners.remove(adIdentifier) ?: run {
            shown(
                AdHeader(adIdentifier, adIdentifier.placementName, ""),
                HeliumAdError("No ad loaded for ${adIdentifier.placementName}", 7)
            )
            null
        }

    /** Tells the app of a show, then posts its [HeliumAdShownEvent]. */
    internal fun shown(adHeader: AdHeader, error: HeliumAdError?) {
        // The listener is the one recorded by the latest load of the identifier; there is none
        // after a restart.
        listenerFor(adHeader.adIdentifier)?.onAdShown(adHeader.placementName, error)
        EventBus.getDefault().post(HeliumAdShownEvent(adHeader, error))
    }

    /** GDPR applicability, handed to every registered adapter. */
    fun setSubjectToGDPR(gdprApplies: Boolean) = eachAdapter { setGDPR(gdprApplies) }

    /** The user's GDPR consent, handed to every registered adapter. */
    fun setUserHasGivenConsent(userConsent: Boolean) = eachAdapter { setUserConsent(userConsent) }

    /** The user's CCPA consent, handed to every registered adapter. */
    fun setCCPAConsent(hasGivenCcpaConsent: Boolean) = eachAdapter { setCCPA(hasGivenCcpaConsent) }

    /** COPPA subjectivity, handed to every registered adapter. */
    fun setSubjectToCoppa(isSubject: Boolean) = eachAdapter { setCOPPA(isSubject) }

    /**
     * Calls the setter on every registered adapter; the values are not stored, so adapters built
     * by a later start do not get them.
     */
    private fun eachAdapter(call: com.chartboost.heliumsdk.utils.HeliumAdapter.() -> Unit) {
        partnerRegistry?.partnerProxies?.values?.forEach { it.adapter.call() }
    }

    internal fun requestFor(adIdentifier: AdIdentifier): Request? = requests[adIdentifier]

    internal fun listenerFor(adIdentifier: AdIdentifier): HeliumAdListener? = requests[adIdentifier]?.listener

    @Subscribe
    fun onHeliumAdLoaded(event: HeliumAdLoadedEvent) {
        // Events for an identifier with no recorded request, e.g. after a restart cleared them,
        // are dropped.
        val request = requests[event.adHeader.adIdentifier] ?: return
        val banner = request.banner
        // The suppress flag is one-shot: the first loaded event after it is set, such as a refresh
        // load's result, is swallowed and clears it.
        if (banner != null && banner.shouldSuppressListeners) {
            banner.shouldSuppressListeners = false
        } else {
            request.listener.onAdLoaded(event.adHeader.placementName, event.error)
        }
    }
}
