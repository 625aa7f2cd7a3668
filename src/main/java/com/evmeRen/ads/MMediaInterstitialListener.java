/*
 * Forwards the network's four request callbacks to the owner: completed and failed become
 * notifyResult(true/false), and overlay launched and closed become notifyOverlay(true/false),
 * which the manager passes on as onOverlayOpened and onOverlayClosed.
 */
package com.evmeRen.ads;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.RequestListener;

/**
 * Forwards interstitial load and overlay events to the owning {@link MMediaInt}.
 */
final class MMediaInterstitialListener implements RequestListener
{
    final MMediaInt owner;

    MMediaInterstitialListener(MMediaInt owner)
    {
        this.owner = owner;
    }

    @Override
    public final void requestCompleted(MMAd ad)
    {
        owner.notifyResult(true);
    }

    @Override
    public final void requestFailed(MMAd ad, MMException error)
    {
        // The error details are not passed on; the manager only learns that this config failed.
        owner.notifyResult(false);
    }

    @Override
    public final void MMAdOverlayClosed(MMAd ad)
    {
        owner.notifyOverlay(false);
    }

    @Override
    public final void MMAdOverlayLaunched(MMAd ad)
    {
        owner.notifyOverlay(true);
    }
}
