/*
 * Builds the fixed table of partner proxies that HeliumSdk, BidLoader, BidRequest and the consent
 * setters look up by partner id. Each instance constructs new adapters, so every HeliumSdk.start
 * works with fresh ones. Two proxies list only types 0 and 1.
 */
package com.chartboost.heliumsdk.impl

import com.chartboost.heliumsdk.adcolonyadapter.AdColonyAdapter
import com.chartboost.heliumsdk.admobadapter.AdMobAdapter
import com.chartboost.heliumsdk.applovinadapter.AppLovinAdapter
import com.chartboost.heliumsdk.apsadapter.ApsAdapter
import com.chartboost.heliumsdk.fyberadapter.FyberAdapter
import com.chartboost.heliumsdk.ironsourceadapter.IronSourceAdapter
import com.chartboost.heliumsdk.mintegraladapter.MintegralAdapter
import com.chartboost.heliumsdk.pangleadapter.PangleAdapter
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.chartboost.heliumsdk.tapjoyadapter.TapjoyAdapter
import com.chartboost.heliumsdk.vungleadapter.VungleAdapter
import com.chartboost.heliumsdk.yahooadapter.YahooAdapter

/**
 * The registered partner adapters, each behind its proxy under its partner id, with the ad
 * types (0 interstitial, 1 rewarded, 2 banner) that its load handles.
 */
internal class PartnerRegistry {
    /**
     * associateBy keeps list order, so BidRequest's partners array and the credentials loop in
     * start follow this order; a winner's partner_id must match a key here to be loaded.
     */
    val partnerProxies: Map<String, BasePartnerProxy> = listOf(
        BasePartnerProxy("adcolony", AdColonyAdapter(), setOf(0, 1, 2)),
        BasePartnerProxy("admob", AdMobAdapter(), setOf(0, 1, 2)),
        BasePartnerProxy("applovin", AppLovinAdapter(), setOf(0, 1, 2)),
        BasePartnerProxy("vungle", VungleAdapter(), setOf(0, 1, 2)),
        BasePartnerProxy("yahoo", YahooAdapter(), setOf(0, 1, 2)),
        BasePartnerProxy("amazon_aps", ApsAdapter(), setOf(0, 1, 2)),
        BasePartnerProxy("fyber", FyberAdapter(), setOf(0, 1, 2)),
        BasePartnerProxy("pangle", PangleAdapter(), setOf(0, 1, 2)),
        BasePartnerProxy("tapjoy", TapjoyAdapter(), setOf(0, 1)),
        BasePartnerProxy("ironsource", IronSourceAdapter(), setOf(0, 1)),
        BasePartnerProxy("mintegral", MintegralAdapter(), setOf(0, 1, 2)),
    ).associateBy { it.partnerId }
}
