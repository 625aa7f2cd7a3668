// Stand-in for the Google Mobile Ads SDK InterstitialAd (outside code that can't be had here): a load reports loaded, a show reports opened then closed; no network.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd
{
    private AdListener listener;

    public InterstitialAd(Activity activity)
    {
    }

    public void setAdUnitId(String unitId)
    {
    }

    public void setAdListener(AdListener adListener)
    {
        listener = adListener;
    }

    public void loadAd(AdRequest request)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null) listener.onAdLoaded();
            }
        });
    }

    /**
     * Reports opened then closed even if no loadAd came first; the SDK's InterstitialAd shows
     * nothing until an ad has loaded.
     */
    public void show()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.onAdOpened();
                    listener.onAdClosed();
                }
            }
        });
    }
}
