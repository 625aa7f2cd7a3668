package com.evmeRen.ads;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.millennialmedia.android.ct;
import com.millennialmedia.android.dj;
import com.millennialmedia.android.ds;
import com.millennialmedia.android.dt;
import com.millennialmedia.android.fl;

/**
 * The Class MMedia.
 */
class MMedia extends BaseAdView implements fl
{
    private ct adView;

    public MMedia(Context context, AdConfig config, Handler h)
    {
        super(context, config, h);
    }
    
    @Override
    public final boolean isSupported()
    {
        // Requires SDK 10 or above.
        return getSdkVersion() >= 10;
    }
    
    @Override
    public final void initLayout()
    {
        super.initLayout();
        try
        {
            adView = new ct(getContext());
            adView.a_(config.unitId);
            adView.setId(dt.a());
            adView.c();
            adView.a();
            
            // Relies on super.initLayout having set layout params. Without them getLayoutParams is
            // null, and the error is reported as a failure.
            ViewGroup.LayoutParams lp = getLayoutParams();
            // Fixed 320x50 dp banner. At density 1.5 this is 480x75 px.
            lp.width = dpToPx(320);
            lp.height = dpToPx(50);
            addView(adView);
            ((dj)adView).a(this);
            
            ds adProps = new ds();
            ((dj)adView).a(adProps);
            adView.d();
        }
        catch (Exception e)
        {
            reportFailure();
        }
    }

    @Override
    public final void destroy()
    {
        if (adView != null)
        {
            try
            {
                removeView(adView);
            }
            catch (Exception ignore)
            {
            }
            ((dj)adView).a((fl)null);
            adView = null;
        }
        super.destroy();
    }

    /**
     * l reports the load and m the failure; n and o are ignored.
     */
    @Override
    public final void l()
    {
        reportLoaded();
    }

    @Override
    public final void m()
    {
        reportFailure();
    }

    @Override
    public final void n()
    {
    }

    @Override
    public final void o()
    {
    }
}
