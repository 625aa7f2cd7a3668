/*
 * Runnable that applies a stored colour through setBackgroundState when run; postColor uses it to
 * defer the tint to a later pass of the UI queue.
 */
package com.evmeRen.superlight.ui.buttons;

final class DelayedStateSetter implements Runnable {

    final LightSourceButton owner;
    final int state;

    DelayedStateSetter(LightSourceButton owner, int state) {
        this.owner = owner;
        this.state = state;
    }

    @Override
    public final void run() {
        owner.setBackgroundState(state);
    }
}
