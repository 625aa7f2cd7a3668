// Stand-in for the Google Mobile Ads SDK ad size (outside code that can't be had here): only the 320x50 dp banner.
package com.google.android.gms.ads;

public class d_2
{
    public static final d_2 a = new d_2();
}
