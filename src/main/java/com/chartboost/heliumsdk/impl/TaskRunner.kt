/*
 * Holds one single-thread executor, so its tasks run one at a time in submission order; BidTask
 * adapts a BidLoader's load to Runnable.
 */
package com.chartboost.heliumsdk.impl

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Runs the SDK's background tasks.
 */
internal class TaskRunner {
    val executor: Executor = Executors.newSingleThreadExecutor()

    /** Runs a batch's bid request. */
    class BidTask(private val loader: BidLoader) : Runnable {
        override fun run() = loader.load()
    }
}
