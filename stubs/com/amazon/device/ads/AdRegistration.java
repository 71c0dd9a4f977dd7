/* Stand-in for the Amazon Publisher Services SDK (com.amazon.device.ads), written for this project: only what the adapter calls. */
package com.amazon.device.ads;

import android.content.Context;

/** The SDK's registration: the app key and the privacy settings that every later bid request carries. */
public final class AdRegistration {
    public enum CMPFlavor { CMP_NOT_DEFINED }

    public enum ConsentStatus { EXPLICIT_YES, EXPLICIT_NO }

    private static AdRegistration instance;
    static String appKey;
    static CMPFlavor cmpFlavor;
    static ConsentStatus consentStatus;
    /**
     * Only the consent status is read back by this stub, when a request loads; the network info,
     * MRAID versions and policy, logging settings and CMP flavor are stored and never used, while
     * the real SDK applies them to its requests and logs.
     */
    private static DTBAdNetworkInfo networkInfo;
    private static String[] mraidVersions;
    private static MRAIDPolicy mraidPolicy;
    private static boolean logging;
    private static DTBLogLevel logLevel;

    private AdRegistration() {
    }

    /** Registers the app; an empty key is refused. */
    public static AdRegistration getInstance(String key, Context context) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("Invalid app key");
        }
        appKey = key;
        if (instance == null) {
            instance = new AdRegistration();
        }
        return instance;
    }

    public static String getVersion() {
        return "9.5.0";
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
        networkInfo = info;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidVersions = versions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }

    public static void enableLogging(boolean enable, DTBLogLevel level) {
        logging = enable;
        logLevel = level;
    }

    public static void setCMPFlavor(CMPFlavor flavor) {
        cmpFlavor = flavor;
    }

    public static void setConsentStatus(ConsentStatus status) {
        consentStatus = status;
    }
}
