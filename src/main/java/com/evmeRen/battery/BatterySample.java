package com.evmeRen.battery;

/**
 * One battery reading. charging is true only for the first sample added to an empty list.
 */
final class BatterySample
{
  public final boolean charging;
  public final int level;
  public final long timeMillis;

  public BatterySample(boolean charging, int level, long timeMillis)
  {
    this.charging = charging;
    this.level = level;
    this.timeMillis = timeMillis;
  }
}
