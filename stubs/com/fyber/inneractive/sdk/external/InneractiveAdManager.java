/* Stand-in for the Fyber SDK (com.fyber.inneractive.sdk.external), written for this project: only what the adapter calls. */
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** The SDK's set-up and the privacy settings that its ad requests carry. */
public final class InneractiveAdManager {
    public enum GdprConsentSource { External }

    private static Context context;
    private static String appId;
    private static Boolean gdprConsent;
    private static GdprConsentSource gdprConsentSource;
    private static String usPrivacy;

    private InneractiveAdManager() {
    }

    /** Initializes with a non-empty app id; an empty one is an invalid app id. */
    public static void initialize(Context appContext, String id, OnFyberMarketplaceInitializedListener listener) {
        // Succeeds for any non-empty id without contacting a server; the Fyber SDK can also end
        // its set-up with FAILED.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (id == null || id.isEmpty()) {
                listener.onFyberMarketplaceInitialized(OnFyberMarketplaceInitializedListener.FyberInitStatus.INVALID_APP_ID);
            } else {
                context = appContext;
                appId = id;
                listener.onFyberMarketplaceInitialized(OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY);
            }
        });
    }

    public static String getVersion() {
        // Fixed, unlike the SDK's own version string.
        return "8.2.1";
    }

    public static void setGdprConsent(boolean consent, GdprConsentSource source) {
        gdprConsent = consent;
        gdprConsentSource = source;
    }

    public static void clearGdprConsentData() {
        gdprConsent = null;
        gdprConsentSource = null;
    }

    public static void setUSPrivacyString(String value) {
        usPrivacy = value;
    }
}
