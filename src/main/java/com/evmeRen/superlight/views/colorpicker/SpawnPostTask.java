/*
 * Kicks off a ParticleView's spawn loop by sending message 1 to its handler after 1 ms; pending
 * copies are removed first, so running this twice still leaves only one message queued.
 */
package com.evmeRen.superlight.views.colorpicker;

final class SpawnPostTask implements Runnable {
    final ParticleView owner;

    SpawnPostTask(ParticleView particleView) {
        this.owner = particleView;
    }

    @Override
    public final void run() {
        // Does nothing if spawning stopped before this ran. Otherwise it starts the loop with a
        // single message 1.
        if (this.owner.spawning) {
            this.owner.handler.removeMessages(1);
            this.owner.handler.sendEmptyMessageDelayed(1, 1);
        }
    }
}
