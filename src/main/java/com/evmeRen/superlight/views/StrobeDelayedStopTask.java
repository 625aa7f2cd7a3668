/*
 * Runnable that finishes the strobe only if its stored token still equals the strobe's timerToken.
 */
package com.evmeRen.superlight.views;

final class StrobeDelayedStopTask implements Runnable {
    final Strobe owner;
    final int token;

    StrobeDelayedStopTask(Strobe strobe, int timerToken) {
        owner = strobe;
        token = timerToken;
    }



    @Override
    public final void run() {
        // For example, a task made with token 3 does nothing once timerToken has moved on to 4.
        if (token == owner.timerToken) {
            // Still valid
            owner.finishStrobe();
        }
    }
}
