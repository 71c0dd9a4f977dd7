/* Stand-in for the Yahoo SDK (com.verizon.ads), written for this project: only what the adapter calls. */
package com.verizon.ads;

import android.app.Activity;

import java.util.WeakHashMap;

/** The state of the app's activities, as the app reports them. */
public final class ActivityStateManager {
    public enum ActivityState { RESUMED }

    private final WeakHashMap<Activity, ActivityState> states = new WeakHashMap<>();

    ActivityStateManager() {
    }

    public void setState(Activity activity, ActivityState state) {
        states.put(activity, state);
    }
}
