/* Stand-in for the Mintegral SDK (com.mbridge.msdk), written for this project: only what the adapter calls. */
package com.mbridge.msdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK: init succeeds with a non-empty app id and key. Its privacy settings are kept in the
 * app's preferences, where the buyer uid reads them.
 */
public class MBridgeSDK {
    private Context context;

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("app_id", appId);
        map.put("app_key", appKey);
        return map;
    }

    public void init(Map<String, String> map, Context context, SDKInitStatusListener listener) {
        this.context = context;
        String appId = map.get("app_id");
        String appKey = map.get("app_key");
        boolean valid = appId != null && !appId.isEmpty() && appKey != null && !appKey.isEmpty();
        if (valid) {
            prefs().edit().putString("app_id", appId).apply();
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (valid) {
                listener.onInitSuccess();
            } else {
                listener.onInitFail("app id and app key must not be empty");
            }
        });
    }

    public void setConsentStatus(Context context, int status) {
        this.context = context;
        prefs().edit().putInt("consent", status).apply();
    }

    public void setDoNotTrackStatus(boolean doNotTrack) {
        prefs().edit().putBoolean("do_not_track", doNotTrack).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("mbridge_sdk", Context.MODE_PRIVATE);
    }
}
