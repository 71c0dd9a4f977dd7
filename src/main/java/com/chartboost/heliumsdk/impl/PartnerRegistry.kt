package com.chartboost.heliumsdk.impl

import com.chartboost.heliumsdk.adcolonyadapter.AdColonyAdapter
import com.chartboost.heliumsdk.ironsourceadapter.IronSourceAdapter
import com.chartboost.heliumsdk.mintegraladapter.MintegralAdapter
import com.chartboost.heliumsdk.proxies.BasePartnerProxy

/**
 * The registered partner adapters, each behind its proxy under its partner id, with the ad
 * types (0 interstitial, 1 rewarded, 2 banner) that its load handles.
 */
internal class PartnerRegistry {
    val partnerProxies: Map<String, BasePartnerProxy> = listOf(
        BasePartnerProxy("adcolony", AdColonyAdapter(), setOf(0, 1, 2)),
        BasePartnerProxy("ironsource", IronSourceAdapter(), setOf(0, 1)),
        BasePartnerProxy("mintegral", MintegralAdapter(), setOf(0, 1, 2)),
    ).associateBy { it.partnerId }
}
