// Stand-in for the Google Mobile Ads SDK AdView banner (outside code that can't be had here): a load shows a plain "Ad" area and reports loaded; no network.
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AdListener listener;
    private boolean loaded;

    public AdView(Activity activity)
    {
        super(activity);
        setWillNotDraw(false);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().density);
    }

    public void setAdSize(AdSize size)
    {
    }

    public void setAdUnitId(String unitId)
    {
    }

    public void setAdListener(AdListener adListener)
    {
        listener = adListener;
    }

    /**
     * Posts success even when setAdSize or setAdUnitId was never called, since both are ignored;
     * the SDK's AdView throws IllegalStateException from loadAd in that case.
     */
    public void loadAd(AdRequest request)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                loaded = true;
                invalidate();
                if (listener != null) listener.onAdLoaded();
            }
        });
    }

    public void destroy()
    {
        listener = null;
    }

    public void pause()
    {
    }

    public void resume()
    {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int)(320 * density + 0.5f), widthMeasureSpec),
                resolveSize((int)(50 * density + 0.5f), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (!loaded) return;
        canvas.drawColor(Color.LTGRAY);
        canvas.drawText("Ad", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
