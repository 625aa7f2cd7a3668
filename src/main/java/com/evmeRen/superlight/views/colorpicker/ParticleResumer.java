/*
 * Runnable that resumes every SpriteAnimator in a ParticleView's particle collection, checking the
 * view's particles, running flag and shown state when it runs rather than when it was created.
 */
package com.evmeRen.superlight.views.colorpicker;

import java.util.Iterator;

final class ParticleResumer implements Runnable {
    final ParticleView owner;

    ParticleResumer(ParticleView particleView) {
        this.owner = particleView;
    }

    @Override
    public final void run() {
        // Skips resuming if spawning stopped or the view was hidden during the 300 ms delay.
        if (this.owner.particles != null && this.owner.running && this.owner.isShownFlag()) {
            // The collection is raw, so each element is cast; anything other than a SpriteAnimator
            // in it would throw ClassCastException here.
            Iterator it = this.owner.particles.iterator();
            while (it.hasNext()) {
                ((SpriteAnimator) it.next()).resume();
            }
        }
    }
}
