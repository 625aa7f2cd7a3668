// Stand-in for the Millennial Media SDK MMInterstitial (outside code that can't be had here): a fetch reports completed, a display reports the overlay launched then closed; no network.
package com.millennialmedia.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MMInterstitial implements MMAd
{
    private RequestListener listener;

    public MMInterstitial(Activity activity)
    {
    }

    public void setApid(String apid)
    {
    }

    @Override
    public void setMMRequest(MMRequest request)
    {
    }

    @Override
    public void setListener(RequestListener adListener)
    {
        listener = adListener;
    }

    public void fetch()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null) listener.requestCompleted(MMInterstitial.this);
            }
        });
    }

    public void display()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.MMAdOverlayLaunched(MMInterstitial.this);
                    listener.MMAdOverlayClosed(MMInterstitial.this);
                }
            }
        });
    }
}
