/* Stand-in for the AppLovin SDK (com.applovin.sdk), written for this project: only what the adapter calls. */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class AppLovinSdk {
    public static final String VERSION = "11.5.1";

    private static final Map<String, AppLovinSdk> INSTANCES = new HashMap<>();

    private final AppLovinAdService adService = new AppLovinAdService();
    private String mediationProvider;
    private String pluginVersion;

    private AppLovinSdk() {
    }

    /** One instance per SDK key; none for an empty key. */
    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        if (sdkKey == null || sdkKey.isEmpty()) {
            return null;
        }
        return INSTANCES.computeIfAbsent(sdkKey, key -> new AppLovinSdk());
    }

    /**
     * This always reports success with an empty configuration, on the next main-thread turn and
     * with no network call.
     */
    public void initializeSdk(SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public String getPluginVersion() {
        return pluginVersion;
    }

    public void setPluginVersion(String version) {
        pluginVersion = version;
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
