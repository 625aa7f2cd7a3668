// Stand-in for the Google Mobile Ads SDK ad request (outside code that can't be had here): carries nothing.
package com.google.android.gms.ads;

public class b_2
{
    public static final String a = "B3EEABB8EE11C2BE770B684D95219ECB";
}
