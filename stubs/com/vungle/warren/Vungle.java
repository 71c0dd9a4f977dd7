/* Stand-in for the Vungle SDK (com.vungle.warren), written for this project: only what the adapter calls. */
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** Init, full-screen loads and plays, bid tokens and privacy. */
public final class Vungle {
    public enum Consent { OPTED_IN, OPTED_OUT }

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Each loaded full-screen placement's markup (null when mediated). */
    private static final Map<String, String> LOADED = new HashMap<>();
    /** The app id of the init that succeeded; null before that. */
    static String appId;
    static Context context;
    private static Consent consent;
    private static String consentVersion;
    private static Consent ccpa;

    private Vungle() {
    }

    public static void init(String id, Context appContext, InitCallback callback) {
        MAIN.post(() -> {
            if (id == null || id.isEmpty()) {
                callback.onError(new VungleException(VungleException.NO_APP_ID, "No app id"));
            } else {
                appId = id;
                context = appContext;
                callback.onSuccess();
            }
        });
    }

    /** A token of the app, the wrapper and the privacy it was given. */
    public static String getAvailableBidTokens(Context context) {
        // A readable join of these values; the real SDK returns an opaque encoded token.
        return appId + ":" + context.getPackageName() + ":" + Plugin.wrapper
                + ":consent=" + consent + "/" + consentVersion + ":ccpa=" + ccpa;
    }

    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
        consent = status;
        consentVersion = consentMessageVersion;
    }

    public static void updateCCPAStatus(Consent status) {
        ccpa = status;
    }

    public static void loadAd(String id, String markup, AdConfig config, LoadAdCallback callback) {
        MAIN.post(() -> {
            if (appId == null) {
                callback.onError(id, new VungleException(VungleException.NOT_INITIALIZED, "Not initialized"));
            } else if (id == null || id.isEmpty()) {
                callback.onError(id, new VungleException(VungleException.NO_FILL, "No fill"));
            } else {
                LOADED.put(id, markup);
                callback.onAdLoad(id);
            }
        });
    }

    /** True when the placement holds an ad loaded with this markup. */
    public static boolean canPlayAd(String id, String markup) {
        return LOADED.containsKey(id) && Objects.equals(LOADED.get(id), markup);
    }

    /**
     * Plays the ad once: start, viewed, the reward where the placement id names it rewarded, end.
     */
    public static void playAd(String id, String markup, AdConfig config, PlayAdCallback callback) {
        // All callbacks fire at once and no screen opens; the real SDK shows the ad in a
        // full-screen activity.
        MAIN.post(() -> {
            if (!canPlayAd(id, markup)) {
                callback.onError(id, new VungleException(VungleException.NOT_PLAYABLE, "Cannot play " + id));
                return;
            }
            LOADED.remove(id);
            callback.onAdStart(id);
            callback.onAdViewed(id);
            // Rewarded here only when the id contains "rewarded"; the real SDK takes this from the
            // placement's server-side settings.
            if (id.toLowerCase().contains("rewarded")) {
                callback.onAdRewarded(id);
            }
            callback.onAdEnd(id);
        });
    }
}
