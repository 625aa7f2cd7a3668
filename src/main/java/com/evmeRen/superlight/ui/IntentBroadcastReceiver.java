/*
 * Launches the intent held since construction when a broadcast arrives. The received intent's
 * contents are not read.
 */
package com.evmeRen.superlight.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evmeRen.superlight.BaseActivity;

final class IntentBroadcastReceiver extends BroadcastReceiver {
    final OverlayHostLayout owner;
    final Intent intent;

    IntentBroadcastReceiver(OverlayHostLayout overlayHostLayout, Intent launchIntent) {
        owner = overlayHostLayout;
        intent = launchIntent;
    }

    @Override
    public final void onReceive(Context context, Intent receivedIntent) {
        // The owner is told to unregister before the launch, and the launch casts the owner's
        // context to BaseActivity.
        owner.unregisterUserPresent();
        ((BaseActivity) owner.getContext()).startActivityInternal(intent);
    }
}
