// Stand-in for the Millennial Media SDK interstitial (outside code that can't be had here): a fetch reports loaded, a show reports opened then closed; no network.
package com.millennialmedia.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class df
{
    private fl listener;

    public df(Activity activity)
    {
    }

    public void a(String apid)
    {
    }

    public void a(ds props)
    {
    }

    public void a(fl adListener)
    {
        listener = adListener;
    }

    public void a()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null) listener.l();
            }
        });
    }

    public void b()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.o();
                    listener.n();
                }
            }
        });
    }
}
