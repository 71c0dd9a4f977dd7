/* Stand-in for the AdColony SDK (com.adcolony.sdk), written for this project: only what the adapter calls. */
package com.adcolony.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class AdColony {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> ZONES = new HashSet<>();
    private static String appId;
    static Application app;
    private static AdColonyAppOptions appOptions;
    private static AdColonyRewardListener rewardListener;

    private AdColony() {
    }

    /** Succeeds with a non-empty app id; the zones it names are the app's rewarded zones. */
    public static boolean configure(Application application, String id, String... zoneIds) {
        if (id == null || id.isEmpty()) {
            return false;
        }
        appId = id;
        app = application;
        ZONES.clear();
        for (String zone : zoneIds) {
            ZONES.add(zone);
        }
        return true;
    }

    /**
     * This returns a readable string of the app id, zone count and options. The real SDK returns
     * an opaque token for the auction instead.
     */
    public static String collectSignals() {
        return "adc:" + appId + ":" + ZONES.size() + (appOptions == null ? "" : ":" + appOptions.consent + appOptions.required);
    }

    public static String getSDKVersion() {
        return "4.8.0";
    }

    public static void setAppOptions(AdColonyAppOptions options) {
        appOptions = options;
    }

    public static AdColonyAppOptions getAppOptions() {
        return appOptions;
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    public static AdColonyZone getZone(String zoneId) {
        return new AdColonyZone(ZONES.contains(zoneId));
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        return requestInterstitial(zoneId, listener, new AdColonyAdOptions());
    }

    /**
     * Here any non-empty zone fills once configured, and options is ignored. The real SDK requests
     * the ad over the network and can fail to fill.
     */
    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        MAIN.post(() -> {
            if (appId == null || zoneId == null || zoneId.isEmpty()) {
                listener.onRequestNotFilled(new AdColonyZone(false));
            } else {
                listener.onRequestFilled(new AdColonyInterstitial(listener, getZone(zoneId).isRewarded()));
            }
        });
        return true;
    }

    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size) {
        return requestAdView(zoneId, listener, size, new AdColonyAdOptions());
    }

    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size, AdColonyAdOptions options) {
        MAIN.post(() -> {
            if (appId == null || zoneId == null || zoneId.isEmpty()) {
                listener.onRequestNotFilled(new AdColonyZone(false));
            } else {
                listener.onRequestFilled(new AdColonyAdView(size));
            }
        });
        return true;
    }

    static void reward(int amount) {
        if (rewardListener != null) {
            rewardListener.onReward(new AdColonyReward(amount));
        }
    }
}
