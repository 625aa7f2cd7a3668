package com.evmeRen.battery;

/**
 * One battery reading. first is true only for the first sample added to an empty list.
 */
final class BatterySample
{
  public final boolean first;
  public final int level;
  public final long timeMillis;

  public BatterySample(boolean first, int level, long timeMillis)
  {
    this.first = first;
    this.level = level;
    this.timeMillis = timeMillis;
  }
}
