/* Stand-in for the IronSource SDK (com.ironsource.mediationsdk), written for this project: only what the adapter calls. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.placement.PlacementInfo;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The demand-only SDK. An instance fills when its id is non-empty and its ad unit was initialized
 * with a non-empty app key; a shown ad plays its whole life, or fails to show once the Activity it
 * was loaded in is finishing.
 */
public final class IronSource {
    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<AD_UNIT> UNITS = EnumSet.noneOf(AD_UNIT.class);
    private static final Map<String, Activity> INTERSTITIALS = new HashMap<>();
    private static final Map<String, Activity> REWARDED_VIDEOS = new HashMap<>();
    private static final Map<String, String> META_DATA = new HashMap<>();
    private static String mediationType;
    private static Boolean consent;
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedVideoListener;

    private IronSource() {
    }

    public static void setMediationType(String type) {
        mediationType = type;
    }

    /** Initializes the given units with a non-empty app key; an empty key leaves none initialized. */
    public static void initISDemandOnly(Context context, String appKey, AD_UNIT... units) {
        UNITS.clear();
        if (appKey != null && !appKey.isEmpty()) {
            UNITS.addAll(Arrays.asList(units));
        }
    }

    public static void setConsent(boolean given) {
        consent = given;
    }

    public static void setMetaData(String key, String value) {
        META_DATA.put(key, value);
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        ISDemandOnlyInterstitialListener listener = interstitialListener;
        IronSourceError error = loadError(AD_UNIT.INTERSTITIAL, instanceId);
        MAIN.post(() -> {
            if (error != null) {
                listener.onInterstitialAdLoadFailed(instanceId, error);
            } else {
                INTERSTITIALS.put(instanceId, activity);
                listener.onInterstitialAdReady(instanceId);
            }
        });
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        ISDemandOnlyRewardedVideoListener listener = rewardedVideoListener;
        IronSourceError error = loadError(AD_UNIT.REWARDED_VIDEO, instanceId);
        MAIN.post(() -> {
            if (error != null) {
                listener.onRewardedVideoAdLoadFailed(instanceId, error);
            } else {
                REWARDED_VIDEOS.put(instanceId, activity);
                listener.onRewardedVideoAdLoadSuccess(instanceId);
            }
        });
    }

    private static IronSourceError loadError(AD_UNIT unit, String instanceId) {
        if (!UNITS.contains(unit)) {
            return new IronSourceError(508, unit + " is not initialized");
        }
        if (instanceId == null || instanceId.isEmpty()) {
            return new IronSourceError(509, "No fill for instance '" + instanceId + "'");
        }
        return null;
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return INTERSTITIALS.containsKey(instanceId);
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return REWARDED_VIDEOS.containsKey(instanceId);
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        ISDemandOnlyInterstitialListener listener = interstitialListener;
        // Here show runs the ad's whole life at once, with opened and closed fired back to back
        // and nothing on screen; the SDK shows the ad and reports closed only when the user
        // dismisses it.
        IronSourceError error = showError(INTERSTITIALS.remove(instanceId), instanceId);
        MAIN.post(() -> {
            if (error != null) {
                listener.onInterstitialAdShowFailed(instanceId, error);
                return;
            }
            listener.onInterstitialAdOpened(instanceId);
            listener.onInterstitialAdClosed(instanceId);
        });
    }

    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        ISDemandOnlyRewardedVideoListener listener = rewardedVideoListener;
        IronSourceError error = showError(REWARDED_VIDEOS.remove(instanceId), instanceId);
        MAIN.post(() -> {
            if (error != null) {
                listener.onRewardedVideoAdShowFailed(instanceId, error);
                return;
            }
            // As with interstitials, opened, rewarded and closed fire together with nothing shown;
            // the SDK grants the reward and closes as the user watches and dismisses the video.
            listener.onRewardedVideoAdOpened(instanceId);
            listener.onRewardedVideoAdRewarded(instanceId);
            listener.onRewardedVideoAdClosed(instanceId);
        });
    }

    private static IronSourceError showError(Activity activity, String instanceId) {
        if (activity == null) {
            return new IronSourceError(509, "No ads to show for instance '" + instanceId + "'");
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return new IronSourceError(520, "The Activity of instance '" + instanceId + "' is gone");
        }
        return null;
    }

    /** The rewarded video's placement: its reward. */
    public static PlacementInfo getRewardedVideoPlacementInfo(String instanceId) {
        return new PlacementInfo("coins", 5);
    }
}
