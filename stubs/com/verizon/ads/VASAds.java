/* Stand-in for the Yahoo SDK (com.verizon.ads), written for this project: only what the adapter calls. */
package com.verizon.ads;

import android.app.Application;

/** Init, once for the process, and the data privacy that every request carries. */
public final class VASAds {
    private static boolean initialized;
    private static DataPrivacy dataPrivacy;
    private static final ActivityStateManager ACTIVITY_STATE_MANAGER = new ActivityStateManager();

    private VASAds() {
    }

    /** Succeeds with a non-empty site id. */
    public static boolean initialize(Application application, String siteId) {
        if (siteId == null || siteId.isEmpty()) {
            return false;
        }
        initialized = true;
        return true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static DataPrivacy getDataPrivacy() {
        return dataPrivacy;
    }

    public static void setDataPrivacy(DataPrivacy privacy) {
        dataPrivacy = privacy;
    }

    public static ActivityStateManager getActivityStateManager() {
        return ACTIVITY_STATE_MANAGER;
    }
}
