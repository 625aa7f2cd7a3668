package com.evmeRen.ads;

import com.google.android.gms.ads.a_2;

/**
 * Forwards banner load results to the owning {@link Admob} view.
 */
final class AdmobListener extends a_2
{
    final Admob admob;

    AdmobListener(Admob admob)
    {
        this.admob = admob;
    }

    @Override
    public final void a()
    {
        admob.reportLoaded();
    }

    /**
     * Every error code is treated alike, as a one-time failure report.
     */
    @Override
    public final void a(int arg0)
    {
        admob.reportFailure();
    }
}
