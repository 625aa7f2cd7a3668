/*
 * Banner view for network 1: initLayout builds a banner-size ad view, adds it inside itself and
 * requests an ad, with load results forwarded by AdmobListener into the base class's one-shot
 * report methods. Activate and deactivate resume and pause the ad view, and destroy detaches and
 * frees it before the base destroy.
 */
package com.evmeRen.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The Class Admob.
 */
class Admob extends BaseAdView
{
    private AdView adView;

    public Admob(Context context, AdConfig config, Handler h)
    {
        super(context, config, h);
    }

    @Override
    public final boolean isSupported()
    {
        // Needs API level 9 or higher; below that the rotator treats the config as failed.
        return getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void initLayout()
    {
        super.initLayout();
        try
        {
            // The context must be an Activity; otherwise the cast throws and the catch reports a
            // failure, which the rotator turns into trying the next config.
            adView = new AdView((Activity)getContext());
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(config.unitId);
            adView.setAdListener(new AdmobListener(this));
            addView(adView);
            AdRequest request = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("18C67CDFC48D66DF33FF7B64E04DC49A").build();
            adView.loadAd(request);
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
            adView.resume();
    }

    @Override
    protected final void onDeactivate()
    {
        if (adView != null)
            adView.pause();
    }

    @Override
    public final void destroy()
    {
        if (adView != null)
        {
            try
            {
                // Removal errors are ignored so the listener is still detached and the ad view
                // destroyed.
                removeView(adView);
            }
            catch (Exception ignore)
            {
            }
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
        super.destroy();
    }
}
