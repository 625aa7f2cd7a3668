/*
 * Applies an elevation to a view when run later from the view's queue, using the setElevation
 * method that DrawableHelper.setViewElevation resolves before posting it.
 */
package com.evmeRen.helper;

import android.view.View;

final class ElevationRunnable implements Runnable
{
    final View view;
    final float elevation;

    ElevationRunnable(View view, float elevation)
    {
        this.view = view;
        this.elevation = elevation;
    }

    @Override
    public final void run()
    {
        try
        {
            DrawableHelper.setElevationMethod.invoke(view, elevation);
        }
        catch (Exception ex)
        {
        }
    }
}
