/*
 * Interstitial source for network 2: load builds the interstitial with its request and listener on
 * first use, then fetches, and show displays the fetched ad. Results and overlay events come back
 * through MMediaInterstitialListener to the manager.
 */
package com.evmeRen.ads;

import android.app.Activity;
import android.os.Build;

import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;

/**
 * The Class MMediaInt.
 */
public class MMediaInt extends BaseInterstitial
{
    private MMInterstitial interstitial;

    public MMediaInt(AdConfig config, InterstitialManager manager)
    {
        super(config, manager);
    }

    @Override
    public final void load(Activity activity)
    {
        // Built once with its listener. Later loads call fetch() again on the same instance.
        if (interstitial == null)
        {
            interstitial = new MMInterstitial(activity);
            interstitial.setApid(config.unitId);
            MMRequest request = new MMRequest();
            interstitial.setMMRequest(request);
            interstitial.setListener(new MMediaInterstitialListener(this));
        }
        interstitial.fetch();
    }

    @Override
    public final boolean isSupported()
    {
        // Needs API level 10 or higher; InterstitialManager counts an unsupported source as a
        // failed load.
        return getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD_MR1;
    }

    @Override
    public final void show()
    {
        // Assumes an earlier load created the interstitial and its fetch completed, as
        // InterstitialManager shows only once ready.
        interstitial.display();
    }
}
