package com.chartboost.heliumsdk.applovinadapter

import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdRewardListener
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.proxies.BasePartnerProxy

/**
 * A listener for AppLovin's reward-related events.
 *
 * @param partnerAdapterAdListener A [PartnerAdapterAdListener] to notify Helium of ad events.
 */
class RewardListener(
        private val partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener,
        val ad: Any?
) : AppLovinAdRewardListener {
    /**
     * Called when the user's reward is verified.
     *
     * @param appLovinAd The associated [AppLovinAd].
     * @param map        A [MutableMap<String, String>] holding the reward amount and currency.
     */
    override fun userRewardVerified(appLovinAd: AppLovinAd, map: MutableMap<String, String>) {
        // Either key may be missing, and templating then writes "null". For example, amount 5 and
        // currency "coins" give "5 coins", while a missing currency gives "5 null".
        val currencyAmount = map["amount"]
        val currencyName = map["currency"]
        partnerAdapterAdListener.onAdapterRewardedAd(ad, "$currencyAmount $currencyName", null)
    }

    /**
     * Called when the user is over the reward quota.
     *
     * @param appLovinAd The associated [AppLovinAd].
     * @param map        The details associated with the event.
     */
    override fun userOverQuota(appLovinAd: AppLovinAd, map: MutableMap<String, String>?) {
    }

    /**
     * Called when the user's reward is rejected.
     *
     * @param appLovinAd The associated [AppLovinAd].
     * @param map        The details associated with the rejection.
     */
    override fun userRewardRejected(appLovinAd: AppLovinAd, map: MutableMap<String, String>?) {
        // A rejection is sent as a reward event with an empty label and an error. Over-quota sends
        // nothing.
        partnerAdapterAdListener.onAdapterRewardedAd(ad, "", HeliumAdError("AppLovin rejected reward", 7))
    }

    /**
     * Called when the reward validation request fails.
     *
     * @param appLovinAd The associated [AppLovinAd].
     * @param errorCode  The error code describing why validation failed.
     */
    override fun validationRequestFailed(appLovinAd: AppLovinAd, errorCode: Int) {
        // A failed validation is reported as a show error, not as a reward error.
        partnerAdapterAdListener.onAdapterShowedAd(
                ad,
                HeliumAdError("AppLovin failed to show", 7)
        )
    }
}
