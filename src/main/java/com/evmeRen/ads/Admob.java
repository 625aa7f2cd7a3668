package com.evmeRen.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.d_2;

/**
 * The Class Admob.
 */
class Admob extends BaseAdView
{
    private com.google.android.gms.ads.e adView;

    public Admob(Context context, AdConfig config, Handler h)
    {
        super(context, config, h);
    }

    @Override
    public final boolean isSupported()
    {
        // Offered only on SDK 9 and above; otherwise the rotator moves on to the next config.
        return getSdkVersion() >= 9;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void initLayout()
    {
        // Sets the WRAP_CONTENT layout params before the ad view is added.
        super.initLayout();
        try
        {
            // The cast requires an Activity context. A ClassCastException or any other error here
            // is reported once as a load failure.
            adView = new com.google.android.gms.ads.e((Activity)getContext());
            adView.a(d_2.a);
            adView.a(config.unitId);
            adView.a(new AdmobListener(this));
            addView(adView);
            b_2 request = new c_2().b(b_2.a).b("1891C0BDD8580ED628A0964E462A8062").a();
            adView.a(request);
        }
        catch (Exception e)
        {
            reportFailure();
        }
    }

    @Override
    protected final void onActivate()
    {
        if (adView != null)
            adView.c();
    }

    @Override
    protected final void onDeactivate()
    {
        if (adView != null)
            adView.b();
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
            // The cast selects the overload taking a_2, the type AdmobListener extends.
            adView.a((a_2)null);
            adView.a();
            adView = null;
        }
        super.destroy();
    }
}
