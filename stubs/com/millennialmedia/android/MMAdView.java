// Stand-in for the Millennial Media SDK MMAdView banner (outside code that can't be had here): a request shows a plain "Ad" area and reports loaded; no network.
package com.millennialmedia.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class MMAdView extends View implements MMAd
{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RequestListener listener;
    private boolean loaded;

    public MMAdView(Context context)
    {
        super(context);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().density);
    }

    /**
     * The placement id is ignored here, unlike the Millennial Media SDK, which sends it with each
     * ad request.
     */
    public void setApid(String apid)
    {
    }

    public void c()
    {
    }

    public void a()
    {
    }

    public void getAd()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                loaded = true;
                invalidate();
                if (listener != null) listener.requestCompleted(MMAdView.this);
            }
        });
    }

    @Override
    public void setListener(RequestListener adListener)
    {
        listener = adListener;
    }

    /**
     * The request is dropped here, unlike the SDK, which sends its targeting data with the ad
     * request.
     */
    @Override
    public void setMMRequest(MMRequest request)
    {
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (!loaded) return;
        canvas.drawColor(Color.LTGRAY);
        canvas.drawText("Ad", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
