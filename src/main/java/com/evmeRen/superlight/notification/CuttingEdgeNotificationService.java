/*
 * Foreground service that keeps an ongoing notification showing battery level, time estimate and
 * charging status next to flashlight buttons. onCreate registers a ServiceIntentReceiver for
 * API_UPDATE broadcasts, starts a BatteryMonitor and broadcasts a load_c request.
 * ServiceConfigLoader handles the reply, building remoteViews and notification and setting
 * configLoaded. Battery events and light commands both go through updateNotification, which does
 * nothing until that config has arrived, shows the notification on its first real call and updates
 * it afterwards.
 */
package com.evmeRen.superlight.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.widget.RemoteViews;

import com.evmeRen.battery.BatteryEvent;
import com.evmeRen.battery.BatteryListener;
import com.evmeRen.battery.BatteryMonitor;
import com.evmeRen.service.ForegroundService;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.misc.ApiIntentHandler;
import com.evmeRen.superlight.receivers.APIReceiver;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CuttingEdgeNotificationService extends ForegroundService implements BatteryListener {

    /**
     * Zero-pads values below 10: 7 gives "07" and 12 gives "12".
     */
    private static String padTwoDigits(final int val) {
        if(val < 10) return "0"+val;
        return val + "";
    }

    /**
     * If no battery event has arrived yet, the battery views are left as built and only the
     * show-or-update step runs.
     */
    final void updateNotification() {
        if(configLoaded) {
            final BatteryEvent info = this.batteryInfo;
            if (info != null) {
                remoteViews.setTextViewText(R.id.not_bat_per, info.level + "%");
                // Background by level: 0–10 critical, 11–20 warning, 21–89 normal, 90 and above
                // ok; for example, 15 selects not_bat_bg_warn.
                final int res = info.level <= 10 ? R.drawable.not_bat_bg_crit : (info.level <= 20 ? R.drawable.not_bat_bg_warn : (info.level < 90 ? R.drawable.not_bat_bg : R.drawable.not_bat_bg_ok));
                remoteViews.setInt(R.id.not_bat_i, "setBackgroundResource", res);
                String str;
                if (info.timeRemaining > 0) {
                    // timeRemaining is treated as milliseconds. For example, 93,780,000 gives
                    // 93,780 s, so min = 1,563 % 60 = 3, h = 26, days = 1 and h = 2, producing
                    // R.string.bd with 1 and "02".
                    final int rem = (int) (info.timeRemaining / 1000);
                    final int min = (rem / 60) % 60;
                    int h = rem / 3600;
                    final int days = h / 24;
                    h = h % 24;
                    if (days > 0) {
                        str = getString(R.string.bd, days, padTwoDigits(h));
                    } else {
                        if (h > 0)
                            str = getString(R.string.bh, h, padTwoDigits(min));
                        else
                            str = getString(R.string.bm, min);
                    }
                } else if (info.timeRemaining == 0) str = "";
                else str = getString(R.string.cl);
                // A zero estimate clears the text; a negative one shows R.string.cl.
                remoteViews.setTextViewText(R.id.not_bat_left, str);
                switch (info.status) {
                    case BatteryManager.BATTERY_STATUS_CHARGING: {
                        str = getString(R.string.bc);
                        break;
                    }
                    case BatteryManager.BATTERY_STATUS_DISCHARGING: {
                        str = getString(R.string.bt);
                        break;
                    }
                    case BatteryManager.BATTERY_STATUS_FULL: {
                        str = getString(R.string.bf);
                        break;
                    }
                    // Any other status, such as not-charging or unknown, shows "--".
                    default: {
                        str = "--";
                        break;
                    }
                }
                remoteViews.setTextViewText(R.id.not_bat_stat, str);
            }
            // isShown makes showForegroundNotification run only once; onDestroy also uses it to
            // decide whether there is anything to hide.
            if (isShown) updateForegroundNotification(notification);
            else {
                isShown = true;
                showForegroundNotification(notification);
            }
        }
    }
    private boolean isShown;
    /**
     * remoteViews and notification stay null until ServiceConfigLoader first sets them, and it
     * replaces them on every config broadcast.
     */
    RemoteViews remoteViews;
    Notification notification;
    private BroadcastReceiver statusReceiver;
    private BatteryEvent batteryInfo;
    private BatteryMonitor batteryMonitor;
    boolean configLoaded,canToggle;
    /**
     * Broadcast for APIReceiver's strobe action, with the list as st_d. tf_over_ls, exr,
     * tf_load_ctx 5 and exsff are forwarded if the strobe screen is opened. Request code 0 with
     * FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its extras.
     */
    final PendingIntent createStrobeIntent() {
        final ArrayList<Integer> arrayList=new ArrayList<>(4);
        arrayList.add(-1);
        arrayList.add(0);
        arrayList.add(-1);
        arrayList.add(-1);
        final Intent intent= ApiIntentHandler.createIntent(this, "strobe");
        intent.putIntegerArrayListExtra("st_d",arrayList);
        intent.putExtra("tf_over_ls",true);
        intent.putExtra("exr",true);
        intent.putExtra("tf_load_ctx",5);
        intent.putExtra("exsff",true);
        return PendingIntent.getBroadcast(this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
    }
    @Override
    public final void onBatteryEvent(final BatteryEvent event) {
        // Before the config has loaded, the event is only stored; it is rendered once
        // updateNotification passes its gate.
        batteryInfo=event;
        updateNotification();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        statusReceiver = new ServiceIntentReceiver(this);
        final IntentFilter filter = new IntentFilter("com.evmeRen.superlight.API_UPDATE");
        // The receiver is registered before load_c is broadcast, so the reply carrying the config
        // cannot arrive while nothing is listening.
        registerReceiver(statusReceiver, filter, APIReceiver.permission, null);
        batteryMonitor = new BatteryMonitor(this);
        batteryMonitor.start(this,this);
        final Intent intent= ApiIntentHandler.createIntent(this, "load_c");
        intent.putExtra("p",getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Teardown runs in reverse of onCreate; the notification is hidden only if it was ever
        // shown.
        batteryMonitor.stop();
        batteryMonitor=null;
        unregisterReceiver(statusReceiver);
        statusReceiver=null;
        if(isShown) hideForegroundNotification();
        super.onDestroy();
    }
}
