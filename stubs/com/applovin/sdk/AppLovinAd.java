/* Stand-in for the AppLovin SDK (com.applovin.sdk), written for this project: only what the adapter calls. */
package com.applovin.sdk;

/** A loaded ad. */
public class AppLovinAd {
    AppLovinAd() {
    }
}
