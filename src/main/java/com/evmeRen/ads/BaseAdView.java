/*
 * Base for the banner views AdRotator builds by reflection: subclasses start their request in
 * initLayout and report once through the rotator's handler, and the rotator drives activate,
 * deactivate and destroy. The shown flag behind isActive changes only through activate and
 * deactivate, which then call the subclass hooks.
 */
package com.evmeRen.ads;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

/**
 * The Class BaseAdView.
 */
abstract class BaseAdView extends FrameLayout
{
    protected final AdConfig config;
    private final Handler handler;
    /**
     * Latches on the first report, so a view sends at most one fail or displayed message.
     */
    private boolean messageSent;
    private boolean shown;
    /**
     * Shared by all subclasses and computed on the first call; zero means not yet read.
     */
    private static int sdkVersion = 0;
    private static float density;

    public BaseAdView(Context context, AdConfig config, Handler h)
    {
        super(context);
        this.config = config;
        handler = h;
    }

    protected static int getSdkVersion()
    {
        // Reads SDK_INT by reflection; if that field cannot be read the level is taken as 3 and
        // cached like a real value.
        if (sdkVersion > 0) return sdkVersion;

        try
        {
            Field f = Build.VERSION.class.getDeclaredField("SDK_INT");
            sdkVersion = f.getInt(null);
        }
        catch (Exception ignore)
        {
            sdkVersion = Build.VERSION_CODES.CUPCAKE; // assume at least cupcake is present
        }
        return sdkVersion;
    }

    protected final int dpToPx(int dp)
    {
        // Density is cached statically from the first caller's context. Example: density 1.5 and
        // 33 dp gives 49.5 + 0.5 = 50 px; the added 0.5 rounds to nearest.
        if (density == 0.0f) density = getContext().getResources().getDisplayMetrics().density;
        return (int)((dp * density) + 0.5f);
    }

    public abstract boolean isSupported();

    public void initLayout()
    {
        // Subclasses call this first; MMedia then edits the params set here.
        LayoutParams fp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(fp);
    }

    protected void onActivate()
    {
    }

    protected void onDeactivate()
    {
    }

    public void destroy()
    {
    }

    public final void activate()
    {
        // The flag is set before the hook so isActive is already true inside onActivate.
        shown = true;
        onActivate();
    }

    public final boolean isActive()
    {
        return shown;
    }

    public final void deactivate()
    {
        shown = false;
        onDeactivate();
    }

    protected final void reportFailure()
    {
        if (!messageSent)
        {
            messageSent = true;
            handler.sendEmptyMessage(RotatorHandler.MESSAGE_AD_FAIL);
        }
    }

    protected final void reportLoaded()
    {
        if (!messageSent)
        {
            messageSent = true;
            handler.sendEmptyMessage(RotatorHandler.MESSAGE_AD_DISPLAYED);
        }
    }
}
