/*
 * Base for the interstitial sources built by InterstitialManager: subclasses load and show one
 * network's ad and report back through notifyResult and notifyOverlay, which call straight into
 * the manager. getSdkVersion mirrors BaseAdView's but keeps its own cached value.
 */
package com.evmeRen.ads;

import android.app.Activity;
import android.os.Build;

import java.lang.reflect.Field;

/**
 * The Class BaseInterstitial.
 */
abstract class BaseInterstitial
{
    protected final AdConfig config;
    private InterstitialManager controller;
    private static int sdkVersion = 0;

    public BaseInterstitial(AdConfig config, InterstitialManager controller)
    {
        this.config = config;
        this.controller = controller;
    }

    protected static int getSdkVersion()
    {
        if (sdkVersion > 0) return sdkVersion;

        try
        {
            Field f = Build.VERSION.class.getDeclaredField("SDK_INT");
            sdkVersion = f.getInt(null);
        }
        catch (Exception ignore)
        {
            // Falling back to API level 3 fails the isSupported checks of AdmobInt and MMediaInt.
            sdkVersion = Build.VERSION_CODES.CUPCAKE; // assume at least cupcake is present
        }
        return sdkVersion;
    }

    public abstract void load(Activity activity);

    protected final void notifyResult(boolean success)
    {
        // The manager marks itself ready on true and advances to the next config on false.
        controller.onAdResult(success);
    }

    public abstract boolean isSupported();

    public abstract void show();

    protected final void notifyOverlay(boolean opened)
    {
        controller.onOverlay(opened);
    }
}
