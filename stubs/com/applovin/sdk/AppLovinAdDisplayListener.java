/* Stand-in for the AppLovin SDK (com.applovin.sdk), written for this project: only what the adapter calls. */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
