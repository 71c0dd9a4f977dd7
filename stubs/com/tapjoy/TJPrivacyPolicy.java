/* Stand-in for the Tapjoy SDK (com.tapjoy), written for this project: only what the adapter calls. */
package com.tapjoy;

/** The privacy settings that go with every request, in the user's token. */
public class TJPrivacyPolicy {
    private Boolean subjectToGdpr;
    private Boolean belowConsentAge;
    private String userConsent;
    private String usPrivacy;

    TJPrivacyPolicy() {
    }

    public void setSubjectToGDPR(boolean subject) {
        subjectToGdpr = subject;
    }

    public void setBelowConsentAge(boolean below) {
        belowConsentAge = below;
    }

    public String getUserConsent() {
        return userConsent;
    }

    public void setUserConsent(String consent) {
        userConsent = consent;
    }

    public String getUSPrivacy() {
        return usPrivacy;
    }

    public void setUSPrivacy(String privacy) {
        usPrivacy = privacy;
    }

    String signals() {
        return "gdpr=" + subjectToGdpr + ",consent=" + userConsent + ",coppa=" + belowConsentAge + ",us=" + usPrivacy;
    }
}
