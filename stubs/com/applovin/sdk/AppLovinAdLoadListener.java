/* Stand-in for the AppLovin SDK (com.applovin.sdk), written for this project: only what the adapter calls. */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
