/* Stand-in for the Tapjoy SDK (com.tapjoy), written for this project: only what the adapter calls. */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class Tapjoy {
    private static final TJPrivacyPolicy POLICY = new TJPrivacyPolicy();
    private static String connectedKey;
    static Activity activity;

    private Tapjoy() {
    }

    /** Connects with a non-empty SDK key; the listener hears the result later. */
    public static void connect(Context context, String sdkKey, int flags, TJConnectListener listener) {
        boolean valid = sdkKey != null && !sdkKey.isEmpty();
        if (valid) {
            connectedKey = sdkKey;
        }
        new Handler(Looper.getMainLooper()).post(valid ? listener::onConnectSuccess : listener::onConnectFailure);
    }

    public static String getVersion() {
        return "13.0.1";
    }

    /** The user's token, from the connected key and the privacy policy; null before a connect. */
    public static String getUserToken() {
        return connectedKey == null ? null : "tj:" + connectedKey + ":" + POLICY.signals();
    }

    public static TJPrivacyPolicy getPrivacyPolicy() {
        return POLICY;
    }

    /** The Activity that content is shown from. */
    public static void setActivity(Activity activity) {
        Tapjoy.activity = activity;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }
}
