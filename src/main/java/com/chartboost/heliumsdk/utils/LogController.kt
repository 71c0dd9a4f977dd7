/*
 * Writes the SDK's debug and error messages to the Android log under one tag, which tests filter
 * on.
 */
package com.chartboost.heliumsdk.utils

import android.util.Log

/**
 * The SDK's log.
 */
object LogController {
    private const val TAG = "Helium"

    @JvmStatic
    fun d(message: String) {
        Log.d(TAG, message)
    }

    @JvmStatic
    fun e(message: String) {
        Log.e(TAG, message)
    }
}
