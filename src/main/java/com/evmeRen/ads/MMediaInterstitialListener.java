package com.evmeRen.ads;

import com.millennialmedia.android.fl;

/**
 * Forwards interstitial load and overlay events to the owning {@link MMediaInt}.
 */
final class MMediaInterstitialListener implements fl
{
    final MMediaInt owner;

    MMediaInterstitialListener(MMediaInt owner)
    {
        this.owner = owner;
    }

    @Override
    public final void l()
    {
        owner.notifyResult(true);
    }

    @Override
    public final void m()
    {
        owner.notifyResult(false);
    }

    /**
     * n reports the overlay closed and o reports it opened; l and m report load success and
     * failure.
     */
    @Override
    public final void n()
    {
        owner.notifyOverlay(false);
    }

    @Override
    public final void o()
    {
        owner.notifyOverlay(true);
    }
}
