package com.evmeRen.superlight.views.colorpicker;

final class SpawnDelayTask implements Runnable {
    final ParticleView owner;

    SpawnDelayTask(ParticleView particleView) {
        this.owner = particleView;
    }

    @Override
    public final void run() {
        // Same as SpawnPostTask: it starts the loop only if spawning is still on.
        if (this.owner.spawning) {
            this.owner.handler.removeMessages(1);
            this.owner.handler.sendEmptyMessageDelayed(1, 1);
        }
    }
}
