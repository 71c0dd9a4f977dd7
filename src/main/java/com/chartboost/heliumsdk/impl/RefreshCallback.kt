/*
 * Single-method callback that AdRefresher's tick calls on the main looper once a wait ends.
 */
package com.chartboost.heliumsdk.impl

/** Called when an [AdRefresher]'s wait is over. */
internal fun interface RefreshCallback {
    fun onRefresh()
}
