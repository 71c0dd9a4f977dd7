/*
 * Callbacks an app gets for its placements; each has an empty default, so an app overrides only
 * those it needs, and a null error means success.
 */
package com.chartboost.heliumsdk.ad

/**
 * What an app hears of one placement's ads. A null error means success.
 */
interface HeliumAdListener {
    fun onAdLoaded(placementName: String, error: HeliumAdError?) {}
    fun onAdShown(placementName: String, error: HeliumAdError?) {}
    fun onAdClicked(placementName: String) {}
    fun onAdImpression(placementName: String) {}
    fun onAdRewarded(placementName: String, reward: String?, error: HeliumAdError?) {}
    fun onAdClosed(placementName: String, error: HeliumAdError?) {}
}
