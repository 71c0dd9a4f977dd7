/* Stand-in for the Vungle SDK (com.vungle.warren), written for this project: only what the adapter calls. */
package com.vungle.warren;

public final class Plugin {
    /** The wrapper's framework and version, sent with the bid token. */
    static String wrapper;

    private Plugin() {
    }

    public static void addWrapperInfo(VungleApiClient.WrapperFramework framework, String version) {
        wrapper = framework + "/" + version;
    }
}
