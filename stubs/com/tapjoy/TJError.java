/* Stand-in for the Tapjoy SDK (com.tapjoy), written for this project: only what the adapter calls. */
package com.tapjoy;

public class TJError {
    public final int code;
    public final String message;

    TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
