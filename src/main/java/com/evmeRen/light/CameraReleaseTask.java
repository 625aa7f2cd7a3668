/*
 * Releases LightCameraNew's camera, surface texture and CPU lock under the shared cameraLock, but
 * only when previewing is false and releasing is true.
 */
package com.evmeRen.light;

final class CameraReleaseTask implements Runnable {
	final LightCameraNew owner;

	CameraReleaseTask(LightCameraNew owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		synchronized (LightCameraNew.cameraLock) {
			if (!owner.previewing && owner.releasing) {
				owner.camera.release();
				owner.camera = null;
				owner.releaseSurfaceTexture();
				owner.releaseCpuLock();
			}
		}
	}
}
