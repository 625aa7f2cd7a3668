/*
 * Interstitial source for network 1: load builds the interstitial once per instance, then sends a
 * fresh request on every call, and show presents the loaded ad. Its listener reports load results
 * and overlay open/close back to InterstitialManager through the base class.
 */
package com.evmeRen.ads;

import android.app.Activity;
import android.os.Build;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The Class AdmobInt.
 */
public class AdmobInt extends BaseInterstitial
{
    private InterstitialAd interstitial;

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
        // The same interstitial and listener are kept across loads; InterstitialManager caches
        // this object per network.
        if (interstitial == null)
        {
            interstitial = new InterstitialAd(activity);
            interstitial.setAdUnitId(config.unitId);
            interstitial.setAdListener(new AdmobInterstitialListener(this));
        }

        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        builder.addTestDevice("18C67CDFC48D66DF33FF7B64E04DC49A");
        
        AdRequest request = builder.build();
        interstitial.loadAd(request);
    }

    @Override
    public final boolean isSupported()
    {
        return getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD;
    }

    @Override
    public final void show()
    {
        // Assumes load ran first, since load is the only place that creates the interstitial.
        interstitial.show();
    }
}
