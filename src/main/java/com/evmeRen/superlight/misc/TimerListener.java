/*
 * Receives CountdownTimer minute values (-1 when off) and its onExpired call.
 */
package com.evmeRen.superlight.misc;

public interface TimerListener {
    void onValueChanged(int minutes, boolean animate);

    void onExpired();
}
