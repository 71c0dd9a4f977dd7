/* Stand-in for the AdMob SDK (com.google.ads.mediation.admob), written for this project: only what the adapter calls. */
package com.google.ads.mediation.admob;

/** Names the network extras of a request. */
public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
