package com.evmeRen.superlight.brightness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for package broadcasts and relays them to a PackageMonitor.
 */
final class PackageEventRelay extends BroadcastReceiver {
    /**
     * Updates the package in question.
     */
    final PackageMonitor monitor;

    /**
     * Creates a package relay that redirects broadcasts to the given monitor.
     *
     * @param monitor Monitors packages for broadcast events.
     */
    PackageEventRelay(PackageMonitor monitor) {
        this.monitor = monitor;
    }

    /**
     * Each broadcast goes straight to handlePackageIntent with this relay's monitor, so it
     * bypasses the suspendCount check in onPackageBroadcast.
     */
    @Override
    public final void onReceive(Context ctx, Intent intent) {
        PackageMonitor.handlePackageIntent(ctx,
                intent, this.monitor);
    }
}
