/*
 * Runnable posted on surface creation; when it runs, it resumes its controller.
 */
package com.evmeRen.light.camera;

final class SurfaceCreatedTask implements Runnable {
	final SurfaceController owner;

	SurfaceCreatedTask(SurfaceController owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.resume();
	}
}
