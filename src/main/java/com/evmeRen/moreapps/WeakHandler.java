/*
 * Handler that passes each message's what, arg1 and obj to MoreAppsClient.handleEvent, holding the
 * client only through a weak reference.
 */
package com.evmeRen.moreapps;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class WeakHandler extends Handler {
    private WeakReference ownerRef;

    public WeakHandler(MoreAppsClient owner) {
        ownerRef = new WeakReference(owner);
    }

    @Override
    public final void handleMessage(Message msg) {
        MoreAppsClient owner = (MoreAppsClient) ownerRef.get();
        // Once the client has been collected, any messages still queued are dropped without
        // effect.
        if (owner != null) {
            owner.handleEvent(msg.what, msg.arg1, msg.obj);
        }
    }
}
