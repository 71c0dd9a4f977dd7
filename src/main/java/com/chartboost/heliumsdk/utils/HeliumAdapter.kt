/*
 * Defines what the SDK asks of each partner adapter: signals and a version for the bid request,
 * set-up with that partner's credentials, an optional pre-bid, then loading a winning bid,
 * checking readiness, showing and invalidating the ad. The ad object that load hands to the
 * listener is opaque to the SDK. It is passed back as-is to readyToShow, show and invalidate, with
 * adType using the codes above.
 */
package com.chartboost.heliumsdk.utils

import android.content.Context
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.domain.PreBidSettings
import com.chartboost.heliumsdk.proxies.BasePartnerProxy

/**
 * What every partner adapter does for the SDK. Ad types: 0 interstitial, 1 rewarded, 2 banner.
 */
interface HeliumAdapter {
    /** Signals sent with every bid request. */
    fun getBidderConstants(): HashMap<String, String>

    /** Signals read anew for every bid request. */
    fun getBidderMutables(): HashMap<String, String>

    fun getVersion(): String

    /**
     * Reports its outcome through the listener, not through a return value.
     */
    fun setUp(
        context: Context,
        credentials: HashMap<*, *>,
        partnerAdapterInitListener: BasePartnerProxy.PartnerAdapterInitListener
    )

    /** Pre-bids on a placement's prebid setting; null when it succeeded. */
    suspend fun preBid(context: Context, settings: PreBidSettings): HeliumAdError? = null

    fun load(
        context: Context,
        adType: Int,
        bid: Bid,
        partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener
    )

    fun readyToShow(adType: Int, ad: Any): Boolean

    fun show(
        context: Context,
        adUnitID: String,
        adType: Int,
        ad: Any,
        partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener
    )

    fun invalidate(context: Context?, ad: Any)

    fun setGDPR(gdprApplies: Boolean)

    fun setUserConsent(userConsent: Boolean)

    fun setCCPA(hasGivenCcpaConsent: Boolean)

    fun setCOPPA(isSubject: Boolean)
}
