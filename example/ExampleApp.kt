// The README's example: an app's use of the SDK, run in a Robolectric sandbox by ExampleMain.
package example

import android.app.Activity
import android.os.Looper
import auction.AuctionServer
import com.chartboost.heliumsdk.HeliumSdk
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.ad.HeliumAdListener
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.domain.AdIdentifier
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import kotlin.system.exitProcess

/**
 * Robolectric runs the test in a sandboxed Android framework, so the SDK gets an Activity, views
 * and a main looper without a device.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleApp {
    /**
     * Every line the listener has printed, in order; await polls it for the awaited line and for
     * any line containing "failed".
     */
    private val heard = mutableListOf<String>()

    /** The app's listener: prints each result it hears. */
    private val listener = object : HeliumAdListener {
        // Appends " failed: " and the message when the callback carries an error, so a failed
        // banner load is recorded as "example_banner loaded failed: " plus the message, which the
        // next await check rejects.
        fun print(line: String, error: HeliumAdError? = null) {
            heard += line + (error?.let { " failed: ${it.message}" } ?: "")
            println(heard.last())
        }
        override fun onAdLoaded(placementName: String, error: HeliumAdError?) = print("$placementName loaded", error)
        override fun onAdShown(placementName: String, error: HeliumAdError?) = print("$placementName shown", error)
        override fun onAdClicked(placementName: String) = print("$placementName clicked")
        override fun onAdImpression(placementName: String) = print("$placementName impression")
        override fun onAdRewarded(placementName: String, reward: String?, error: HeliumAdError?) =
            print("$placementName rewarded $reward", error)
        override fun onAdClosed(placementName: String, error: HeliumAdError?) = print("$placementName closed", error)
    }

    @Test
    fun run() {
        val auction = AuctionServer().hold(
            "example_interstitial",
            AuctionServer.HeldBid("adcolony", "zone-bid", 3.5, JSONObject().put("adm", "example-markup"))
        )
        // The config file is read relative to the working directory; put replaces any auction_url
        // in it with the address the local server returned, which becomes the endpoint BidLoader
        // posts to.
        val config = JSONObject(File("example/config.json").readText()).put("auction_url", auction.start())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // start must come before the consent setters: they reach adapters only through the
        // registry that start creates, and do nothing before it.
        HeliumSdk.start(activity, config)
        HeliumSdk.setSubjectToGDPR(true)
        HeliumSdk.setUserHasGivenConsent(true)
        HeliumSdk.setCCPAConsent(true)
        HeliumSdk.setSubjectToCoppa(false)

        val banner = HeliumBannerAd(activity, "example_banner", HeliumBannerAd.Size.STANDARD, listener)
        activity.setContentView(banner)
        HeliumSdk.load(banner)
        await("example_banner loaded")
        HeliumSdk.show(banner)
        // The impression line comes from the adapter's impression callback, passed on by the
        // proxy's listener, after show has put the ad into the banner.
        await("example_banner impression")
        println("example_banner holds ${banner.getChildAt(0).javaClass.simpleName}")

        // Type 0 makes this an interstitial, under the same placement name as the bid the server
        // holds.
        val interstitial = AdIdentifier(0, "example_interstitial")
        HeliumSdk.load(activity, interstitial, listener)
        await("example_interstitial loaded")
        HeliumSdk.show(activity, interstitial)
        await("example_interstitial closed")
        auction.stop()
    }

    /** Idles the main looper until the listener hears [line]; a failure or a time-out fails the run. */
    private fun await(line: String) {
        val end = System.currentTimeMillis() + 10_000
        while (line !in heard) {
            // A failure is checked before the deadline, so an error reported while waiting ends
            // the run with the heard lines.
            check(heard.none { "failed" in it }) { "a step failed: $heard" }
            check(System.currentTimeMillis() < end) { "timed out waiting for: $line" }
            // Runs the tasks posted to the main looper, where BidLoader delivers its result; under
            // Robolectric they run only when the looper is idled.
            shadowOf(Looper.getMainLooper()).idle()
            // Sleeping gives background threads and the local server time to answer between idles.
            Thread.sleep(10)
        }
    }
}

/** Runs the example in Robolectric's sandbox; exits non-zero when a step fails. */
fun main() {
    val result = JUnitCore().run(ExampleApp::class.java)
    result.failures.forEach { System.err.println(it.message) }
    // runCount == 1 also fails the exit when the test did not run at all.
    exitProcess(if (result.wasSuccessful() && result.runCount == 1) 0 else 1)
}
