/* Stand-in for the Fyber SDK (com.fyber.inneractive.sdk.external), written for this project: only what the adapter calls. */
package com.fyber.inneractive.sdk.external;

/** Lets a full-screen unit play video ads. */
public class InneractiveFullscreenVideoContentController {
}
