// Stand-in for the ad SDK's AdSize, which no registry here serves: a banner size in dp.
package com.google.android.gms.ads;

public class AdSize {
    /** As wide as the screen. */
    public static final int FULL_WIDTH = -1;
    /** 50 dp high. */
    public static final int AUTO_HEIGHT = -2;

    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
