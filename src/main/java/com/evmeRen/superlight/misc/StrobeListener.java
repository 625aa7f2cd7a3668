/*
 * Callbacks from StrobeController for each state's phase and for the end.
 */
package com.evmeRen.superlight.misc;

public interface StrobeListener {
    void onStateChanged(final int phase);

    void onFinished();
}
