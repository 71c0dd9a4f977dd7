/* Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk), written for this project: only what the adapter calls. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManager {
    TTAdManager() {
    }

    public String getSdkVersion() {
        return "4.9.1.0";
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
