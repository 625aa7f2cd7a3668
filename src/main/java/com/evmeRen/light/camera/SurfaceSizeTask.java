/*
 * Runnable posted on a surface size change. It carries the new width and height and calls the
 * controller's onSurfaceChanged.
 */
package com.evmeRen.light.camera;

final class SurfaceSizeTask implements Runnable {
	final SurfaceController owner;
	final int width;
	final int height;

	SurfaceSizeTask(SurfaceController owner, int width, int height) {
		this.owner = owner;
		this.width = width;
		this.height = height;
	}

	@Override
	public final void run() {
		owner.onSurfaceChanged();
	}
}
