/*
 * Keeps at most one interstitial preloaded by walking the config list in order: requestNext asks
 * the source for configs[index], and its onAdResult callback either marks the manager ready or
 * advances index and asks again. After the last config fails, index returns to 0 and the listener
 * hears onExhausted. showIfReady shows the loaded ad, clears ready and resets index, so the caller
 * must call requestNext again to preload another. Sources are built by reflection and cached by
 * network number, and destroy turns later callbacks into no-ops.
 */
package com.evmeRen.ads;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import java.lang.reflect.Constructor;

/**
 * The Class InterstitialManager.
 */
public class InterstitialManager
{
    private AdConfig[] configs;
    private boolean requesting;
    private boolean ready;
    private int index;
    /**
     * Maps network number to its source; created on first use with capacity configs.length.
     */
    private SparseArray cache;
    private AdCallback listener;
    private Activity activity;
    private boolean destroyed;
    private final boolean enabled;

    /**
     * Instantiates a new interstitial manager.
     * 
     * @param context the context
     * @param configs the configs
     * @param listener the listener
     */
    public InterstitialManager(Context context, AdConfig[] configs, AdCallback listener)
    {
        // The context must be an Activity; sources load with it.
        activity = (Activity)context;
        // Same enable rule as AdRotator; when disabled, configs and listener stay null.
        boolean en = configs != null && !AdRotator.isMonkeyRunning();
        if (en)
        {
            en = false;
            for (AdConfig c : configs)
            {
                if (c != null && c.unitId != null)
                {
                    en = true;
                    break;
                }
            }
        }
        enabled = en;
        if (en)
        {
            this.listener = listener;
            this.configs = configs;
        }
    }

    @SuppressWarnings("unchecked")
    private BaseInterstitial createAd(AdConfig config)
    {
        BaseInterstitial ad = null;
        if (config != null && config.unitId != null)
        {
            if (cache == null) cache = new SparseArray(configs.length);
            // Keyed by network only, so a later config with the same network reuses the source
            // built from the earlier config and its unit id.
            ad = (BaseInterstitial)cache.get(config.network);
            if (ad == null)
            {
                String network = null;
                switch (config.network)
                {
                case 1:
                    network = "AdmobInt";
                    break;
                case 2:
                    network = "MMediaInt";
                    break;
                case 3:
                    network = "AmazonInt";
                    break;
                }

                // Network numbers other than 1, 2 and 3 give null, which requestNext treats as a
                // failed load.
                if (network == null) return null;
                Class<BaseInterstitial> c;
                try
                {
                    c = (Class<BaseInterstitial>)Class.forName("com.evmeRen.ads" + "." + network);
                    Constructor<BaseInterstitial> constructor = c.getConstructor(AdConfig.class, InterstitialManager.class);
                    ad = constructor.newInstance(config, this);
                    // Only a successfully built source is cached; a failed lookup or constructor
                    // is retried on the next call.
                    cache.put(config.network, ad);
                }
                catch (Exception e)
                {
                    ad = null;
                }
            }
        }
        return ad;
    }

    /**
     * Destroy.
     */
    public final void destroy()
    {
        if (enabled)
        {
            // The destroyed flag makes late SDK callbacks return early instead of using the nulled
            // listener.
            destroyed = true;
            activity = null;
            cache = null;
            listener = null;
        }
    }

    /**
     * On ad result.
     * 
     * @param ready the ready
     */
    public final void onAdResult(boolean ready)
    {
        if (!destroyed)
        {
            // Cleared before requestNext below so its requesting guard lets the next attempt
            // through.
            requesting = false;
            if (ready)
            {
                this.ready = true;
                listener.onReady();
            }
            else
            {
                // Example with 3 configs: failures at index 0 and 1 move to 1 and 2; a failure at
                // 2 resets index to 0 and calls onExhausted without retrying.
                if (index < configs.length - 1)
                {
                    index++;
                    requestNext();
                }
                else
                {
                    index = 0;
                    listener.onExhausted();
                }
            }
        }
    }

    /**
     * On overlay.
     * 
     * @param opened the opened
     */
    public final void onOverlay(boolean opened)
    {
        if (!destroyed)
        {
            if (opened)
            {
                listener.onOverlayOpened();
            }
            else
            {
                listener.onOverlayClosed();
            }
        }
    }

    /**
     * Checks if is enabled.
     * 
     * @return true, if is enabled
     */
    public final boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Request next.
     */
    public final void requestNext()
    {
        // Does nothing while a request is outstanding or an ad is already loaded, so at most one
        // load runs at a time.
        if (enabled && !requesting && !destroyed && !ready)
        {
            requesting = true;
            BaseInterstitial ad = createAd(configs[index]);
            // An unknown network or too-old platform fails at once, so a run of unusable configs
            // is walked through nested onAdResult calls within this one call.
            if (ad == null || !ad.isSupported())
            {
                onAdResult(false);
            }
            else
            {
                ad.load(activity);
            }
        }
    }

    /**
     * Checks if is ready.
     * 
     * @return true, if is ready
     */
    public final boolean isReady()
    {
        return ready;
    }

    /**
     * Show if ready.
     * 
     * @return true, if successful
     */
    public final boolean showIfReady()
    {
        boolean ret = false;
        if (enabled && !destroyed && ready)
        {
            // createAd returns the cached source for this config's network, the same object whose
            // load succeeded.
            createAd(configs[index]).show();
            ready = false;
            // Resetting index makes the next requestNext start from the first config.
            index = 0;
            ret = true;
        }
        return ret;
    }
}
