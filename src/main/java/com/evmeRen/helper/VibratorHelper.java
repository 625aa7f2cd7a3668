/*
 * Gives a short vibration after a one-time availability check that is cached for the process.
 * isVibratorAvailable starts from available and clears it when the service is null, when the
 * reflected hasVibrator returns false, or, when that lookup throws, when the model matches a fixed
 * list. vibrate returns false without vibrating when the check fails.
 */
package com.evmeRen.helper;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;

import java.lang.reflect.Method;

public final class VibratorHelper
{
    private static int vibratorState = -1;

    public static boolean vibrate(Context context)
    {
        return vibrateIfAvailable(context);
    }

    public static boolean isVibratorAvailable(Context context)
    {
        if (vibratorState == -1)
        {
            // Assumed available until one of the checks below says otherwise.
            vibratorState = 1;
            Method hasVibrator = null;
            Vibrator vibrator = null;
            try
            {
                hasVibrator = Vibrator.class.getMethod("hasVibrator");
                vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator == null)
                    vibratorState = 0;
            }
            catch (Exception ex)
            {
                String model = Build.MODEL;
                if (model.equals("Kindle Fire") || model.equals("A70H"))
                    vibratorState = 0;
            }
            // Skipped when either lookup failed, leaving whatever state the earlier checks set.
            if (hasVibrator != null && vibrator != null)
            {
                try
                {
                    if (!(Boolean)hasVibrator.invoke(vibrator))
                        vibratorState = 0;
                }
                catch (Exception ex)
                {
                }
            }
        }
        return vibratorState == 1;
    }

    private static boolean vibrateIfAvailable(Context context)
    {
        boolean vibrated;
        if (!isVibratorAvailable(context))
            vibrated = false;
        else
        {
            vibrated = false;
            Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null)
            {
                try
                {
                    // Vibrates for 25 milliseconds; a thrown exception leaves the result false.
                    vibrator.vibrate(25);
                    vibrated = true;
                }
                catch (Exception ex)
                {
                }
            }
        }
        return vibrated;
    }
}
