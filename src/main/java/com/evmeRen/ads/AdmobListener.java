package com.evmeRen.ads;

import com.google.android.gms.ads.AdListener;

/**
 * Forwards banner load results to the owning {@link Admob} view.
 */
final class AdmobListener extends AdListener
{
    final Admob admob;

    AdmobListener(Admob admob)
    {
        this.admob = admob;
    }

    @Override
    public final void onAdLoaded()
    {
        admob.reportLoaded();
    }

    /**
     * Every error code is treated alike, as a one-time failure report.
     */
    @Override
    public final void onAdFailedToLoad(int errorCode)
    {
        admob.reportFailure();
    }
}
