package com.evmeRen.ads;

import android.app.Activity;

import com.millennialmedia.android.df;
import com.millennialmedia.android.ds;

/**
 * The Class MMediaInt.
 */
public class MMediaInt extends BaseInterstitial
{
    private df interstitial;

    public MMediaInt(AdConfig config, InterstitialManager manager)
    {
        super(config, manager);
    }

    @Override
    public final void load(Activity activity)
    {
        // Built once with its listener. Later loads call a() again on the same instance.
        if (interstitial == null)
        {
            interstitial = new df(activity);
            interstitial.a(config.unitId);
            ds adProps = new ds();
            interstitial.a(adProps);
            interstitial.a(new MMediaInterstitialListener(this));
        }
        interstitial.a();
    }

    @Override
    public final boolean isSupported()
    {
        // Requires SDK 10 or above. Otherwise InterstitialManager counts it as a failure and tries
        // the next config.
        return getSdkVersion() >= 10;
    }

    @Override
    public final void show()
    {
        interstitial.b();
    }
}
