/* Stand-in for the Fyber SDK (com.fyber.inneractive.sdk.external), written for this project: only what the adapter calls. */
package com.fyber.inneractive.sdk.external;

/** What shows a spot's ad. */
public class InneractiveUnitController {
    /** Why an ad could not be displayed. */
    public static class AdDisplayError extends Exception {
        AdDisplayError(String message) {
            super(message);
        }
    }

    InneractiveAdSpot spot;
}
