// Stand-in for the legacy AdMob SDK class com.google.ads.AdSize: the banner size in dp.
package com.google.ads;

public final class AdSize
{
    public static final AdSize BANNER = new AdSize(320, 50);
    public final int width, height;

    private AdSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }
}
