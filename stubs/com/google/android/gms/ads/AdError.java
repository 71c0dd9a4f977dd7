/* Stand-in for the AdMob SDK (com.google.android.gms.ads), written for this project: only what the adapter calls. */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError(" + code + ": " + message + ")";
    }
}
