/*
 * Routes broadcasts to the monitor. Battery changes go to onBatteryChanged, screen on and off go
 * to setScreenOn, which may re-run the estimate, and any other action is ignored.
 */
package com.evmeRen.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BatteryReceiver extends BroadcastReceiver
{
  final BatteryMonitor monitor;

  BatteryReceiver(BatteryMonitor monitor)
  {
      this.monitor = monitor;
  }

  @SuppressWarnings("deprecation")
@Override
  public final void onReceive(Context context, Intent intent)
  {
      String action = intent.getAction();
      if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
          monitor.onBatteryChanged(intent);
      } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
          monitor.setScreenOn(true);
      } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
          monitor.setScreenOn(false);
      }
  }
}
