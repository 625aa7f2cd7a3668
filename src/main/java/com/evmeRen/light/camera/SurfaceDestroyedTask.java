/*
 * Runnable posted on surface destruction; when it runs, it pauses its controller, which unbinds
 * the camera.
 */
package com.evmeRen.light.camera;

final class SurfaceDestroyedTask implements Runnable {
	final SurfaceController owner;

	SurfaceDestroyedTask(SurfaceController owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.pause();
	}
}
