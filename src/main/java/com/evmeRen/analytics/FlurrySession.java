/*
 * Starts and ends analytics sessions through the FlurryAgent class by reflection, so the library
 * is looked up only at run time. The first startSession on API 10 or above resolves three static
 * methods and caches them for later calls; endSession does nothing until that lookup has
 * succeeded.
 */
package com.evmeRen.analytics;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * The Class FlurrySession.
 */
public final class FlurrySession
{
    static private boolean initialized;
    static private Method startSessionMethod;
    static private Method endSessionMethod;
    static private Method setLocationMethod;

    static public void endSession(Context context)
    {
        if (endSessionMethod != null)
        {
            try
            {
                endSessionMethod.invoke(null, context);
            }
            catch (Exception ignore)
            {
            }
        }
    }

    static public void startSession(Context context, String apiKey, int sdkVersion)
    {
        // The caller passes the API level; below 10 no session starts and nothing is resolved.
        if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            if (!initialized)
            {
                try
                {
                    Class<?> flurry = Class.forName("com.flurry.android.FlurryAgent");
                    startSessionMethod = flurry.getMethod("onStartSession", Context.class, String.class);
                    endSessionMethod = flurry.getMethod("onEndSession", Context.class);
                    setLocationMethod = flurry.getMethod("setReportLocation", Boolean.TYPE);
                }
                catch (Exception e)
                {
                    // A missing class or method throws; initialized stays false, so the next call
                    // tries the lookup again.
                    throw new RuntimeException(e);
                }
                initialized = true;
            }

            if (startSessionMethod != null)
            {
                try
                {
                    // Location reporting is switched off before each session start; errors from
                    // either call are swallowed.
                    setLocationMethod.invoke(null, false);
                    startSessionMethod.invoke(null, context, apiKey);
                }
                catch (Exception ignore)
                {
                }
            }
        }
    }
}
