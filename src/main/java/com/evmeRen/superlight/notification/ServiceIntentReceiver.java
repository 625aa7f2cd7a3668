/*
 * Forwards each API_UPDATE broadcast to a fresh ServiceConfigLoader, passing the service both as
 * owner and as Context, and the loader processes the intent inside its constructor.
 */
package com.evmeRen.superlight.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ServiceIntentReceiver extends BroadcastReceiver {
    final CuttingEdgeNotificationService service;
    ServiceIntentReceiver(final CuttingEdgeNotificationService service) {
        super();
        this.service=service;
    }
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        new ServiceConfigLoader(service,service,intent);
    }
}
