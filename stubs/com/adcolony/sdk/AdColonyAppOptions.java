/* Stand-in for the AdColony SDK (com.adcolony.sdk), written for this project: only what the adapter calls. */
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAppOptions {
    public static final String GDPR = "GDPR";
    public static final String CCPA = "CCPA";
    public static final String COPPA = "COPPA";

    final Map<String, Boolean> required = new HashMap<>();
    final Map<String, String> consent = new HashMap<>();
    String mediationNetwork;
    String mediationVersion;

    public AdColonyAppOptions setMediationNetwork(String network, String version) {
        mediationNetwork = network;
        mediationVersion = version;
        return this;
    }

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean isRequired) {
        required.put(framework, isRequired);
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consentString) {
        consent.put(framework, consentString);
        return this;
    }
}
