// Stand-in for the Google Mobile Ads SDK banner (outside code that can't be had here): a load shows a plain "Ad" area and reports loaded; no network.
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class e extends FrameLayout
{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private a_2 listener;
    private boolean loaded;

    public e(Activity activity)
    {
        super(activity);
        setWillNotDraw(false);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().density);
    }

    public void a(d_2 size)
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
                loaded = true;
                invalidate();
                if (listener != null) listener.a();
            }
        });
    }

    public void a()
    {
        listener = null;
    }

    public void b()
    {
    }

    public void c()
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
