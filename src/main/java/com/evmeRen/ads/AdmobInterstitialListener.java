/*
 * Maps the four ad events onto the owner's two notifications: loaded and failed become
 * notifyResult(true/false), opened and closed become notifyOverlay(true/false).
 */
package com.evmeRen.ads;

import com.google.android.gms.ads.AdListener;

/**
 * Forwards interstitial load and overlay events to the owning {@link AdmobInt}.
 */
final class AdmobInterstitialListener extends AdListener
{
    final AdmobInt owner;

    AdmobInterstitialListener(AdmobInt owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onAdLoaded()
    {
        owner.notifyResult(true);
    }

    @Override
    public final void onAdFailedToLoad(int errorCode)
    {
        // The error code is dropped; any failure makes the manager move on to the next config.
        owner.notifyResult(false);
    }

    @Override
    public final void onAdOpened()
    {
        owner.notifyOverlay(true);
    }

    @Override
    public final void onAdClosed()
    {
        owner.notifyOverlay(false);
    }
}
