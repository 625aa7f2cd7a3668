/*
 * Pair of remaining milliseconds and stability that BatteryMonitor copies into a BatteryEvent.
 */
package com.evmeRen.battery;

final class TimeEstimate
{
  /** 预计剩余时间 */
  public final long millis;
  /** 计算数据稳定程度：数值越大越稳定，最大为3 */
  public final int state;

  public TimeEstimate(long millis, int state)
  {
    this.millis = millis;
    this.state = state;
  }
}
