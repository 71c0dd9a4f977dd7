/* Stand-in for the Tapjoy SDK (com.tapjoy), written for this project: only what the adapter calls. */
package com.tapjoy;

/** A purchase or reward request of a placement's content. */
public interface TJActionRequest {
}
