/* Stand-in for the AdMob SDK (com.google.android.gms.ads), written for this project: only what the adapter calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public final class MobileAds {
    /** The application's meta-data entry holding its app id. */
    private static final String APPLICATION_ID = "com.google.android.gms.ads.APPLICATION_ID";

    private static RequestConfiguration requestConfiguration =
            new RequestConfiguration(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED);

    private MobileAds() {
    }

    /**
     * Reads the app id from the application's meta-data: with none, no status is reported; an
     * empty one is NOT_READY; any other is READY. The status is keyed by this class's name.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Bundle metaData = context.getApplicationInfo().metaData;
        String appId = metaData == null ? null : metaData.getString(APPLICATION_ID);
        // Builds a status from the meta-data alone; the Google Mobile Ads SDK starts itself and
        // its mediation adapters and reports one status per adapter.
        Map<String, AdapterStatus> statuses = appId == null ? Collections.emptyMap()
                : Collections.singletonMap(MobileAds.class.getName(), appId.isEmpty()
                        ? status(AdapterStatus.State.NOT_READY, "The app id is empty")
                        : status(AdapterStatus.State.READY, "Started for app " + appId));
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(() -> statuses));
    }

    private static AdapterStatus status(AdapterStatus.State state, String description) {
        return new AdapterStatus() {
            @Override
            public State getInitializationState() {
                return state;
            }

            @Override
            public String getDescription() {
                return description;
            }
        };
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static String getVersionString() {
        // Fixed, unlike the SDK, which reports the version actually linked.
        return "21.3.0";
    }
}
