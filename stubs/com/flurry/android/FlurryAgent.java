// Stand-in for the Flurry Analytics SDK (outside code that can't be had here): sessions are not reported anywhere.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent
{
    public static void onStartSession(Context context, String apiKey)
    {
    }

    public static void onEndSession(Context context)
    {
    }

    public static void setReportLocation(boolean reportLocation)
    {
    }
}
