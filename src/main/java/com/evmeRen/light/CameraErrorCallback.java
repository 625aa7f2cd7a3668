/*
 * Camera error callback that holds a LightCameraNew reference; onError takes no action for any
 * error code.
 */
package com.evmeRen.light;

import android.hardware.Camera;

final class CameraErrorCallback implements Camera.ErrorCallback {
	final LightCameraNew owner;

	CameraErrorCallback(LightCameraNew owner) {
		this.owner = owner;
	}

	@Override
	public final void onError(int errorCode, Camera camera) {
	}
}
