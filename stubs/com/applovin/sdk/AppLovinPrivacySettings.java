/* Stand-in for the AppLovin SDK (com.applovin.sdk), written for this project: only what the adapter calls. */
package com.applovin.sdk;

import android.content.Context;

/** Keeps each privacy flag in the given context's "applovin_privacy" preferences. */
public final class AppLovinPrivacySettings {
    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        keep("has_user_consent", hasUserConsent, context);
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        keep("is_age_restricted_user", isAgeRestrictedUser, context);
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        keep("do_not_sell", doNotSell, context);
    }

    private static void keep(String key, boolean value, Context context) {
        context.getSharedPreferences("applovin_privacy", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
