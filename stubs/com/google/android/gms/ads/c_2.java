// Stand-in for the Google Mobile Ads SDK ad request builder (outside code that can't be had here): test devices are ignored.
package com.google.android.gms.ads;

public class c_2
{
    public c_2()
    {
    }

    public c_2 b(String testDevice)
    {
        return this;
    }

    public b_2 a()
    {
        return new b_2();
    }
}
