/* Stand-in for the Yahoo SDK (com.verizon.ads), written for this project: only what the adapter calls. */
package com.verizon.ads.inlineplacement;

public final class AdSize {
    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
