/* Stand-in for the Mintegral SDK (com.mbridge.msdk), written for this project: only what the adapter calls. */
package com.mbridge.msdk.mbbid.out;

import android.content.Context;
import android.content.SharedPreferences;

public final class BidManager {
    private BidManager() {
    }

    /** The app's buyer uid: its app id and package, with the privacy settings the SDK keeps. */
    public static String getBuyerUid(Context context) {
        // A readable string built from stored settings; the SDK returns an opaque token.
        SharedPreferences prefs = context.getSharedPreferences("mbridge_sdk", Context.MODE_PRIVATE);
        return "mb-" + prefs.getString("app_id", "") + "-" + context.getPackageName()
                + "-consent" + prefs.getInt("consent", -1) + "-dnt" + prefs.getBoolean("do_not_track", false);
    }
}
