/*
 * Turns one API_UPDATE broadcast into work on the notification service. The constructor hands the
 * intent straight to the inherited handle, and the overrides below either refresh the notification
 * or rebuild it from the received TFConfig.
 */
package com.evmeRen.superlight.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.evmeRen.superlight.MainActivity;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.misc.ApiIntentHandler;
import com.evmeRen.superlight.views.LEDLight;
import com.evmeRen.tfclient.config.TFConfig;

final class ServiceConfigLoader extends ApiIntentHandler {
    final CuttingEdgeNotificationService service;
    ServiceConfigLoader(final CuttingEdgeNotificationService service, final Context context, final Intent intent) {
        this.service=service;
        handle(context, intent);
    }
    @Override
    protected final void onLightCommand() {
        service.updateNotification();
    }
    @Override
    protected final void onConfigReceived(final TFConfig cfg) {
        service.configLoaded=true;
        // The buttons are wired only when the config allows toggling and LEDLight reports no
        // restriction for the service.
        service.canToggle=cfg.canToggle() && !LEDLight.isDisabledByRestrictions(service);
        final Notification.Builder builder=new Notification.Builder(service);
        builder.setLocalOnly(true);
        builder.setOngoing(true);
        // The timestamp is set 864,000,000 ms, that is ten days, before now.
        builder.setWhen(System.currentTimeMillis()-864000000L);
        builder.setDefaults(0);builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        builder.setPriority(Notification.PRIORITY_LOW);
        service.remoteViews=new RemoteViews(service.getPackageName(),R.layout.cuttingedge_notification);
        service.remoteViews.setTextViewText(R.id.not_tv_tf,"Tiny Flashlight \u00ae");
        if(service.canToggle){
            // Request code 1 keeps this toggle PendingIntent separate from the strobe one (request
            // code 0), even if the two intents compare equal.
            service.remoteViews.setOnClickPendingIntent(R.id.not_b_1,PendingIntent.getBroadcast(service,1,ApiIntentHandler.createIntent(service,"toggle").putExtra("notification",false).putExtra("vibrate",false),PendingIntent.FLAG_UPDATE_CURRENT));
            service.remoteViews.setOnClickPendingIntent(R.id.not_b_2,service.createStrobeIntent());
        }else{
            // Without toggle rights, both light buttons are hidden and not_b_3 is shown instead,
            // still firing the strobe broadcast.
            service.remoteViews.setInt(R.id.not_b_1,"setVisibility",View.GONE);
            service.remoteViews.setInt(R.id.not_b_2,"setVisibility",View.GONE);
            service.remoteViews.setInt(R.id.not_b_3,"setVisibility",View.VISIBLE);
            service.remoteViews.setOnClickPendingIntent(R.id.not_b_3,service.createStrobeIntent());
        }
        builder.setContent(service.remoteViews);
        builder.setSmallIcon(R.drawable.not_empty);
        builder.setContentIntent(PendingIntent.getActivity(service,0,new Intent(service,MainActivity.class),PendingIntent.FLAG_UPDATE_CURRENT));
        // Both fields must be set before updateNotification, which writes into remoteViews and
        // passes notification to the foreground calls.
        service.notification=builder.build();
        service.updateNotification();
    }
}
