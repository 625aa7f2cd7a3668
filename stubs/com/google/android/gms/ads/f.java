// Stand-in for the Google Mobile Ads SDK interstitial (outside code that can't be had here): a load reports loaded, a show reports opened then closed; no network.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class f
{
    private a_2 listener;

    public f(Activity activity)
    {
    }

    public void a(String unitId)
    {
    }

    public void a(a_2 adListener)
    {
        listener = adListener;
    }

    public void a(b_2 request)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null) listener.a();
            }
        });
    }

    public void a()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.b();
                    listener.c();
                }
            }
        });
    }
}
