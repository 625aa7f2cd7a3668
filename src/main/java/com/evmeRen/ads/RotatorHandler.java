/*
 * Delivers the rotator's messages on the looper it was built with and hands each to
 * AdRotator.handleMessage.
 */
package com.evmeRen.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

final class RotatorHandler extends Handler
{
    /**
     * Weak so queued or delayed messages do not keep the rotator alive; once it is collected,
     * messages are dropped.
     */
    private final WeakReference rotatorRef;
    /**
     * Codes must stay distinct, since AdRotator switches on them.
     */
    final static int MESSAGE_AD_READY = 1;
    final static int MESSAGE_AD_FAIL = 3;
    final static int MESSAGE_AD_DISPLAYED = 4;
    final static int MESSAGE_HIDE_AD = 2;

    public RotatorHandler(AdRotator rotator, Looper looper)
    {
        super(looper);
        this.rotatorRef = new WeakReference(rotator);
    }

    @Override
    public final void handleMessage(Message msg)
    {
        AdRotator r = (AdRotator)this.rotatorRef.get();
        if (r != null) r.handleMessage(msg);
    }
    
}
