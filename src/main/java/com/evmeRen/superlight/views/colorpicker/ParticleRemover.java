/*
 * Lowers the ParticleView counter that matches a dropped sprite: streakCount for a rotating one
 * and orbCount otherwise. drawParticles posts it after removing the sprite.
 */
package com.evmeRen.superlight.views.colorpicker;

final class ParticleRemover implements Runnable {
    final ParticleView owner;
    final SpriteAnimator particle;

    ParticleRemover(ParticleView particleView, SpriteAnimator animator) {
        this.owner = particleView;
        this.particle = animator;
    }

    @Override
    public final void run() {
        if (this.particle.isRotating()) {
            this.owner.streakCount--;
        } else {
            this.owner.orbCount--;
        }
    }
}
