// Stand-in for the Google Mobile Ads SDK AdListener (outside code that can't be had here): all callbacks are empty by default.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public AdListener()
    {
    }

    public void onAdLoaded()
    {
    }

    public void onAdFailedToLoad(int errorCode)
    {
    }

    public void onAdOpened()
    {
    }

    public void onAdClosed()
    {
    }
}
