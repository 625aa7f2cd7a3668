// Stand-in for the Google Mobile Ads SDK ad listener (outside code that can't be had here): all callbacks are empty by default.
package com.google.android.gms.ads;

public abstract class a_2
{
    public a_2()
    {
    }

    public void a()
    {
    }

    public void a(int errorCode)
    {
    }

    public void b()
    {
    }

    public void c()
    {
    }
}
