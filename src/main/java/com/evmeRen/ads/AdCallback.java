package com.evmeRen.ads;

/**
 * Receives interstitial state changes from {@link InterstitialManager}.
 */
public interface AdCallback
{
    
    /**
     * On overlay opened.
     */
    public void onOverlayOpened();
    
    /**
     * On overlay closed.
     */
    public void onOverlayClosed();
    
    /**
     * On ready.
     */
    public void onReady();
    
    /**
     * On exhausted.
     */
    public void onExhausted();
}
