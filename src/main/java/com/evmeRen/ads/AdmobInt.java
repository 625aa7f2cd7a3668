package com.evmeRen.ads;

import android.app.Activity;

import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.c_2;

/**
 * The Class AdmobInt.
 */
public class AdmobInt extends BaseInterstitial
{
    private com.google.android.gms.ads.f interstitial;

    /**
     * Instantiates a new admob int.
     * 
     * @param config the config
     * @param manager the manager
     */
    public AdmobInt(AdConfig config, InterstitialManager manager)
    {
        super(config, manager);
    }

    @Override
	@SuppressWarnings("deprecation")
    public final void load(Activity activity)
    {
        // The interstitial and its listener are built once, on the first load. Later loads reuse
        // them and only send a fresh request.
        if (interstitial == null)
        {
            interstitial = new com.google.android.gms.ads.f(activity);
            interstitial.a(config.unitId);
            interstitial.a(new AdmobInterstitialListener(this));
        }

        c_2 builder = new c_2();
        builder.b(b_2.a);
        builder.b(("1891C0BDD8580ED628A0964E462A8062"));
        
        b_2 request = builder.a();
        interstitial.a(request);
    }

    @Override
    public final boolean isSupported()
    {
        return getSdkVersion() >= 9;
    }

    @Override
    public final void show()
    {
        // Requires a prior load. InterstitialManager calls it only after a load reported success.
        interstitial.a();
    }
}
