/* Stand-in for the Yahoo SDK (com.verizon.ads), written for this project: only what the adapter calls. */
package com.verizon.ads;

/** The privacy a request carries: the CCPA string and whether COPPA applies. */
public final class DataPrivacy {
    private final String ccpaPrivacy;
    private final Boolean coppaApplies;

    private DataPrivacy(String ccpaPrivacy, Boolean coppaApplies) {
        this.ccpaPrivacy = ccpaPrivacy;
        this.coppaApplies = coppaApplies;
    }

    @Override
    public String toString() {
        return "ccpa=" + ccpaPrivacy + ",coppa=" + coppaApplies;
    }

    /** Builds a data privacy from another's, or from none. */
    public static final class Builder {
        private String ccpaPrivacy;
        private Boolean coppaApplies;

        public Builder(DataPrivacy from) {
            if (from != null) {
                ccpaPrivacy = from.ccpaPrivacy;
                coppaApplies = from.coppaApplies;
            }
        }

        public Builder setCcpaPrivacy(String privacy) {
            ccpaPrivacy = privacy;
            return this;
        }

        public Builder setCoppaApplies(boolean applies) {
            coppaApplies = applies;
            return this;
        }

        public DataPrivacy build() {
            return new DataPrivacy(ccpaPrivacy, coppaApplies);
        }
    }
}
