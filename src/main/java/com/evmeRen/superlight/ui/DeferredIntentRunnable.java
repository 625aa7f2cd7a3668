/*
 * Launches an intent from the owner layout, but only while the owner is resumed, after asking the
 * window to dismiss the keyguard.
 */
package com.evmeRen.superlight.ui;

import android.content.Intent;
import android.view.WindowManager;

final class DeferredIntentRunnable implements Runnable {
    final OverlayHostLayout owner;
    final Intent intent;

    DeferredIntentRunnable(OverlayHostLayout overlayHostLayout, Intent launchIntent) {
        owner = overlayHostLayout;
        intent = launchIntent;
    }

    @Override
    public final void run() {
        // If the owner paused before this ran, nothing happens.
        if (owner.resumed) {
            boolean isSecure = owner.isKeyguardSecure();
            owner.getActivityWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

            if (isSecure) {
                // A secure keyguard holds the intent until the user unlocks. Otherwise a second post
                // launches it directly.
                OverlayHostLayout.launchWhenUserPresent(owner, intent);

            } else {
                // IntentDispatchRunnable checks resumed again, because the owner can pause between
                // the two posts.
                owner.post(new IntentDispatchRunnable(this));
            }
        }
    }
}
