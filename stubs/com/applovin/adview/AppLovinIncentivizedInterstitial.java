/* Stand-in for the AppLovin SDK (com.applovin.adview), written for this project: only what the adapter calls. */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A rewarded video. Shown, it is displayed, plays through, then is hidden; its reward is verified
 * once for an ad this class preloaded, and rejected for any other ad or a second show.
 */
public class AppLovinIncentivizedInterstitial {
    private static final Set<AppLovinAd> PRELOADED = Collections.newSetFromMap(new WeakHashMap<>());

    private final String zoneId;
    private final AppLovinSdk sdk;

    private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        this.zoneId = zoneId;
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId, sdk);
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(null, sdk);
    }

    public void preload(AppLovinAdLoadListener listener) {
        sdk.getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                PRELOADED.add(ad);
                listener.adReceived(ad);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                listener.failedToReceiveAd(errorCode);
            }
        });
    }

    /**
     * The context and click listener go unused, and playback is always reported as fully watched.
     * A verified reward always carries amount 5 and currency coins, while the real SDK reports
     * what was actually watched and the reward its server returns.
     */
    public void show(AppLovinAd ad, Context context, AppLovinAdRewardListener rewardListener,
                     AppLovinAdVideoPlaybackListener playbackListener, AppLovinAdDisplayListener displayListener,
                     AppLovinAdClickListener clickListener) {
        boolean verified = PRELOADED.remove(ad);
        new Handler(Looper.getMainLooper()).post(() -> {
            displayListener.adDisplayed(ad);
            playbackListener.videoPlaybackBegan(ad);
            playbackListener.videoPlaybackEnded(ad, 100, true);
            Map<String, String> response = new HashMap<>();
            if (verified) {
                response.put("amount", "5");
                response.put("currency", "coins");
                rewardListener.userRewardVerified(ad, response);
            } else {
                rewardListener.userRewardRejected(ad, response);
            }
            displayListener.adHidden(ad);
        });
    }
}
