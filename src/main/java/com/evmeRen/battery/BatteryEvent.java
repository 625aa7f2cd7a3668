/*
 * Immutable snapshot passed to listeners by BatteryMonitor.dispatch. The level, status and plug
 * values come from the monitor's last stored reading, and the two time fields are copied from a
 * TimeEstimate.
 */
package com.evmeRen.battery;

public final class BatteryEvent
{
	/** 电池电量百分比 */
	public final int level;
	/** 状态：正在充电, 放电, 充满 */
    public final int status;
    /** 充电渠道：设备在充电时，该值表示它是通过AC充电器，USB端口或无线端口。 否则，它为0 */
    public final int plugged;    
    /** 剩余时间 */
    public final long timeRemaining;
    /** 剩余时间计算数据稳定程度：0到3，数值越大越稳定 */
    public final int timeRemainingState;

    public BatteryEvent(int level, int status, int plugged, long timeRemaining,
            int timeRemainingState) {
        this.level = level;
        this.status = status;
        this.plugged = plugged;
        this.timeRemaining = timeRemaining;
        this.timeRemainingState = timeRemainingState;
    }
}
