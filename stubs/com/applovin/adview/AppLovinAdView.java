/* Stand-in for the AppLovin SDK (com.applovin.adview), written for this project: only what the adapter calls. */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

/** A banner: a plain view that displays the ad it renders; a click on it is the ad's click. */
public class AppLovinAdView extends FrameLayout {
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdViewEventListener eventListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAd ad;
    private boolean destroyed;

    /**
     * The sdk, size and zone id are ignored, so this view has no set size and draws nothing, while
     * the real banner renders the ad's creative at the given size.
     */
    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, String zoneId, Context context) {
        super(context);
        setOnClickListener(v -> {
            if (ad != null && !destroyed && clickListener != null) {
                clickListener.adClicked(ad);
            }
        });
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdViewEventListener(AppLovinAdViewEventListener listener) {
        eventListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void renderAd(AppLovinAd ad) {
        this.ad = ad;
        AppLovinAdDisplayListener listener = displayListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.adDisplayed(ad));
        }
    }

    public void destroy() {
        destroyed = true;
    }
}
