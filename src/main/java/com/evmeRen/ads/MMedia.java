/*
 * Banner view for network 2 that is its own request listener: initLayout sizes itself to 320 by 50
 * dp, adds the SDK ad view and requests an ad, and the completed or failed callbacks become the
 * base class's one-shot reports. destroy removes the ad view and detaches the listener before the
 * base destroy.
 */
package com.evmeRen.ads;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.ViewGroup;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;

/**
 * The Class MMedia.
 */
class MMedia extends BaseAdView implements RequestListener
{
    private MMAdView adView;

    public MMedia(Context context, AdConfig config, Handler h)
    {
        super(context, config, h);
    }
    
    @Override
    public final boolean isSupported()
    {
        // Needs API level 10 or higher, one above the Admob view.
        return getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD_MR1;
    }
    
    @Override
    public final void initLayout()
    {
        super.initLayout();
        try
        {
            adView = new MMAdView(getContext());
            adView.setApid(config.unitId);
            adView.setId(MMSDK.getDefaultAdId());
            adView.c();
            adView.a();
            
            // These are the params super.initLayout just set, so they are non-null here and the
            // wrap-content size is replaced; at density 2.0 this gives 640 by 100 px.
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.width = dpToPx(320);
            lp.height = dpToPx(50);
            addView(adView);
            // The listener is set before getAd so this request's result reaches requestCompleted
            // or requestFailed.
            adView.setListener(this);
            
            MMRequest request = new MMRequest();
            adView.setMMRequest(request);
            adView.getAd();
        }
        catch (Exception e)
        {
            // Any exception while building or requesting reports a failure so the rotator moves
            // on.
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
            adView.setListener(null);
            adView = null;
        }
        super.destroy();
    }

    /**
     * A completed request reports the load and a failed one the failure; the overlay events are
     * ignored.
     */
    @Override
    public final void requestCompleted(MMAd ad)
    {
        reportLoaded();
    }

    @Override
    public final void requestFailed(MMAd ad, MMException error)
    {
        reportFailure();
    }

    @Override
    public final void MMAdOverlayClosed(MMAd ad)
    {
    }

    @Override
    public final void MMAdOverlayLaunched(MMAd ad)
    {
    }
}
