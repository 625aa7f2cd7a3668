/*
 * Broadcast receiver that passes every broadcast it gets, with its context and intent unchanged,
 * to PackageMonitor.onPackageBroadcast.
 */
package com.evmeRen.superlight.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evmeRen.superlight.brightness.PackageMonitor;

public class PackageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context ctx, final Intent intent) {
        PackageMonitor.onPackageBroadcast(ctx,intent);
    }
}
