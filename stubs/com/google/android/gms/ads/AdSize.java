// Stand-in for the Google Mobile Ads SDK AdSize (outside code that can't be had here): only the 320x50 dp BANNER.
package com.google.android.gms.ads;

public class AdSize
{
    public static final AdSize BANNER = new AdSize();
}
