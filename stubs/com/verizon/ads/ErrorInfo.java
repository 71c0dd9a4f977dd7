/* Stand-in for the Yahoo SDK (com.verizon.ads), written for this project: only what the adapter calls. */
package com.verizon.ads;

public final class ErrorInfo {
    private final String description;
    private final int code;

    public ErrorInfo(String description, int code) {
        this.description = description;
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "ErrorInfo{" + description + ", " + code + "}";
    }
}
