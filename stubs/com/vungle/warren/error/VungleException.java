/* Stand-in for the Vungle SDK (com.vungle.warren), written for this project: only what the adapter calls. */
package com.vungle.warren.error;

public class VungleException extends Exception {
    public static final int NO_APP_ID = 1;
    public static final int NO_FILL = 2;
    public static final int NOT_PLAYABLE = 3;
    public static final int NOT_INITIALIZED = 4;

    private final int code;

    public VungleException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getExceptionCode() {
        return code;
    }
}
