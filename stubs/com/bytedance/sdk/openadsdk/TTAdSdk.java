/* Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk), written for this project: only what the adapter calls. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();
    private static TTAdConfig config;
    private static int coppa = -1;
    private static int gdpr = -1;
    private static int ccpa = -1;

    private TTAdSdk() {
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    /** Succeeds with a non-empty app id; the config then goes with every ad request. */
    public static void init(Context context, TTAdConfig adConfig, InitCallback callback) {
        // Success here rests only on a non-empty app id, with no server contact as the real SDK
        // makes.
        boolean valid = adConfig.appId != null && !adConfig.appId.isEmpty();
        config = valid ? adConfig : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (valid) {
                callback.success();
            } else {
                callback.fail(4000, "app id is empty");
            }
        });
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    public static void setCoppa(int value) {
        coppa = value;
    }

    public static void setGdpr(int value) {
        gdpr = value;
    }

    public static void setCCPA(int value) {
        ccpa = value;
    }

    /** Logs an ad request with what it carries; true when init succeeded and its slot can fill. */
    static boolean request(AdSlot slot) {
        Log.d("TTAdSdk", "request " + slot.codeId + (config == null ? " app=null" : " app=" + config.appId
                + " data=" + config.data) + " coppa=" + coppa + " gdpr=" + gdpr + " ccpa=" + ccpa);
        return config != null && slot.codeId != null && !slot.codeId.isEmpty();
    }
}
