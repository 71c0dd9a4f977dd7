/* Stand-in for the Fyber SDK (com.fyber.inneractive.sdk.external), written for this project: only what the adapter calls. */
package com.fyber.inneractive.sdk.external;

/** Hears how the SDK's set-up ended. */
public interface OnFyberMarketplaceInitializedListener {
    enum FyberInitStatus { SUCCESSFULLY, FAILED, FAILED_NO_KITS_DETECTED, INVALID_APP_ID }

    void onFyberMarketplaceInitialized(FyberInitStatus status);
}
