/*
 * Callback that BatteryMonitor calls with each BatteryEvent while it is started.
 */
package com.evmeRen.battery;

public interface BatteryListener
{
  public void onBatteryEvent(BatteryEvent event);
}
