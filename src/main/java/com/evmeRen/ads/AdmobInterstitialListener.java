package com.evmeRen.ads;

import com.google.android.gms.ads.a_2;

/**
 * Forwards interstitial load and overlay events to the owning {@link AdmobInt}.
 */
final class AdmobInterstitialListener extends a_2
{
    final AdmobInt owner;

    AdmobInterstitialListener(AdmobInt owner)
    {
        this.owner = owner;
    }

    @Override
    public final void a()
    {
        owner.notifyResult(true);
    }

    /**
     * The error code is ignored. Failure makes the manager try the next config.
     */
    @Override
    public final void a(int error)
    {
        owner.notifyResult(false);
    }

    /**
     * b reports the overlay opened, and c reports it closed.
     */
    @Override
    public final void b()
    {
        owner.notifyOverlay(true);
    }

    @Override
    public final void c()
    {
        owner.notifyOverlay(false);
    }
}
