/* Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk), written for this project: only what the adapter calls. */
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {
    final String appId;
    final boolean multiProcess;
    final String data;

    private TTAdConfig(Builder builder) {
        appId = builder.appId;
        multiProcess = builder.multiProcess;
        data = builder.data;
    }

    public static final class Builder {
        private String appId;
        private boolean multiProcess;
        private String data;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            multiProcess = support;
            return this;
        }

        public Builder data(String data) {
            this.data = data;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
