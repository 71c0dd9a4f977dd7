/* Stand-in for the IronSource SDK (com.ironsource.mediationsdk), written for this project: only what the adapter calls. */
package com.ironsource.mediationsdk.logger;

/**
 * This stub has no getErrorCode accessor, unlike the SDK's class, so the stored code can't be read
 * back.
 */
public class IronSourceError {
    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
