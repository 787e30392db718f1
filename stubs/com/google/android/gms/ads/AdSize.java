// A plain stand-in for AdMob's AdSize, not the real library.
package com.google.android.gms.ads;

/**
 * Only BANNER exists here; AdMob also defines LARGE_BANNER and others.
 */
public final class AdSize {

    /** 320x50 dp. */
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Width in dp. */
    public int getWidth() {
        return width;
    }

    /** Height in dp. */
    public int getHeight() {
        return height;
    }
}
