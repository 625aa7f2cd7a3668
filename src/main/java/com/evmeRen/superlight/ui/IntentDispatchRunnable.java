/*
 * The second posted step of DeferredIntentRunnable: it launches the parent's intent through the
 * owner's BaseActivity only if the owner is still resumed.
 */
package com.evmeRen.superlight.ui;

import com.evmeRen.superlight.BaseActivity;

final class IntentDispatchRunnable implements Runnable {
    final DeferredIntentRunnable parent;
    IntentDispatchRunnable(DeferredIntentRunnable deferredIntentRunnable) {
        parent = deferredIntentRunnable;
    }

    @Override
    public final void run() {
        if (parent.owner.resumed) {
            ((BaseActivity) parent.owner.getContext()).startActivityInternal(parent.intent);
        }
    }
}
