/*
 * Times a repeating refresh on the main looper with exponential back-off. start and cancel pause
 * and resume a single wait while keeping the time already spent, and onLoadComplete adjusts the
 * failure count that sizes the next wait.
 */
package com.chartboost.heliumsdk.impl

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Waits [rate] seconds on the main looper, then calls [callback]; the next wait is scheduled when
 * the refresh load completes. Each failed load in a row doubles the wait, at most [maxBackoff]
 * times and never past [maxRate] seconds.
 */
internal class AdRefresher(
    private val rate: Int,
    private val maxRate: Int,
    private val maxBackoff: Int,
    private val callback: RefreshCallback
) {
    private val handler = Handler(Looper.getMainLooper())
    private val tick = Runnable {
        waiting = false
        waited = 0
        callback.onRefresh()
    }
    private var active = false
    private var waiting = false
    private var failures = 0
    private var waitStart = 0L
    /** Milliseconds of the current wait already spent before a cancel. */
    private var waited = 0L

    /** The current wait in milliseconds. */
    private fun delayMillis(): Long = minOf(rate.toLong() shl failures, maxRate.toLong()) * 1000

    /** Starts the wait, or resumes a cancelled one. */
    fun start() {
        active = true
        if (!waiting) schedule()
    }

    /** Stops the wait; it keeps the time already waited unless [reset]. */
    fun cancel(reset: Boolean) {
        if (waiting) {
            handler.removeCallbacks(tick)
            waited += SystemClock.uptimeMillis() - waitStart
            waiting = false
        }
        active = false
        if (reset) {
            waited = 0
            failures = 0
        }
    }

    /** A load ended, with a null code on success; schedules the next wait while active. */
    fun onLoadComplete(code: Int?) {
        // Success resets the back-off; each failure adds one up to maxBackoff, so with maxBackoff
        // 3 a fourth failure in a row keeps 3.
        failures = if (code == null) 0 else minOf(failures + 1, maxBackoff)
        // While cancelled nothing is scheduled and start schedules later; the waiting check keeps
        // at most one tick pending.
        if (active && !waiting) schedule()
    }

    private fun schedule() {
        waiting = true
        waitStart = SystemClock.uptimeMillis()
        // The wait is rate shifted left by failures, capped at maxRate: with rate 30 and one
        // failure it is 60 s; if 20 s passed before a cancel, the resumed wait is 40 s, and the
        // floor of 0 runs a fully spent wait at once.
        handler.postDelayed(tick, maxOf(delayMillis() - waited, 0))
    }
}
