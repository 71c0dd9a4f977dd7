/*
 * Exception carrying an SDK or partner failure's message and numeric code; toString shows both.
 */
package com.chartboost.heliumsdk.ad

/**
 * An error that the SDK or a partner adapter reports, with a message and a numeric code.
 */
class HeliumAdError(override val message: String, val code: Int) : Exception(message) {
    override fun toString() = "HeliumAdError($code: $message)"
}
